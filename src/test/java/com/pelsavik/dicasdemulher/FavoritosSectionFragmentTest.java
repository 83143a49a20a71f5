/*
 * Drives the Favoritos tab, the second ActionBar tab of MainActivity. Favourites are inserted
 * straight into the Database from the feed's loaded posts, and the tests then check the list, the
 * empty state, opening a tapped post and narrowing by search. They also check the list after the
 * activity is recreated.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritosSectionFragmentTest extends AppTestSupport {

	/**
	 * Kept in fields so each test can reach the activity and list that openFavoritos found.
	 */
	private MainActivity main;
	private ListView favoritos;

	/** Starts the app, saves the feed's posts at the given indexes as favourites, opens Favoritos. */
	private void openFavoritos(int... feedIndexes) throws Exception {
		main = startMain();
		final ListView feed = (ListView) main.findViewById(R.id.lvInicio);
		waitFor(() -> posts(feed).size() == 10);
		// Passing no indexes saves nothing, which gives the empty state.
		for (int index : feedIndexes) {
			Database.getInstance(main).insertFavoritePost(posts(feed).get(index));
		}
		ActionBar actionBar = main.getActionBar();
		// Tab index 1 is Favoritos; the test waits for its list to become visible before using it.
		actionBar.selectTab(actionBar.getTabAt(1));
		favoritos = (ListView) main.findViewById(R.id.lvMeusCherries);
		waitFor(() -> favoritos.getVisibility() == View.VISIBLE);
	}

	@Test
	public void afterTheScreenIsRecreatedTheTabStillListsTheFavourites() throws Exception {
		openFavoritos(0);
		// recreate builds a new activity, so the activity, the tab and the list are all looked up
		// again.
		mainController.recreate();
		main = mainController.get();
		ActionBar actionBar = main.getActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		favoritos = (ListView) main.findViewById(R.id.lvMeusCherries);
		waitFor(() -> posts(favoritos).size() == 1);
	}

	@Test
	public void withNoFavouritesTheEmptyStateShows() throws Exception {
		openFavoritos();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSemCherryMeusCherries).getVisibility());
		// Opening the tab also sets the screen title.
		assertEquals("Favoritos", main.getTitle().toString());
	}

	@Test
	public void savedPostsAreListedAndARowOpensThePost() throws Exception {
		openFavoritos(0, 3);
		assertEquals(View.GONE, main.findViewById(R.id.layoutSemCherryMeusCherries).getVisibility());
		List<BlogPost> posts = posts(favoritos);
		assertEquals(2, posts.size());
		// Favourites keep the order they were saved in, so the second row is the feed's index 3.
		assertEquals("Planilha simples para o mês", posts.get(1).getTitle());

		// The favourites list has no leading row, so position 1 is the second favourite, and the
		// post screen gets origem 0 and that index.
		favoritos.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("origem", -1));
		assertEquals(1, intent.getIntExtra("currentIndexPost", -1));
	}

	@Test
	public void searchNarrowsByTitleOpensTheTappedPostAndCollapsingRestoresTheList() throws Exception {
		openFavoritos(0, 3);
		MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.btnPesquisarFavoritos);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("planilha", false);
		// Without being submitted, the query narrows the list as it is set, and matching ignores
		// case, so "planilha" keeps one of the two favourites.
		waitFor(() -> posts(favoritos).size() == 1);
		assertEquals("Planilha simples para o mês", posts(favoritos).get(0).getTitle());

		// Position 0 of the narrowed list opens the matching post, not the first favourite.
		favoritos.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		BlogPostActivity post = Robolectric.buildActivity(BlogPostActivity.class, intent).setup().get();
		WebView webView = (WebView) post.findViewById(R.id.wvContentBlogPost);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Planilha simples para o mês</h1>"));

		// Collapsing the search brings back both favourites.
		search.collapseActionView();
		waitFor(() -> posts(favoritos).size() == 2);
	}
}
