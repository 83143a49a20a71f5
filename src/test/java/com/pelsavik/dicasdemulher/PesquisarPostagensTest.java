/*
 * Covers the search screen and the post screen that opens from a post id. The search test gets
 * PesquisarPostagens from the intent that MainActivity starts from its menu. It submits queries
 * through the SearchView in the options menu and follows the result list through paging, a
 * repeated query, a single match, an empty result and offline searches. The other two tests build
 * BlogPostNotification directly with a blogPostId extra. For a known id they check the loaded
 * page, the read mark, favouriting and sharing, and for an unknown id they check that nothing
 * changes.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import com.pelsavik.dicasdemulher.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PesquisarPostagensTest extends AppTestSupport {

	@Test
	public void pesquisarOpensTheSearchScreenWhichListsAndPagesResults() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.btnPostagemPesquisar);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Built from the intent captured from the menu click, so any extras MainActivity put on it
		// reach the search screen.
		final PesquisarPostagens activity = Robolectric.buildActivity(PesquisarPostagens.class, intent).setup().get();
		SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu()
				.findItem(R.id.btnPesquisarPostagens).getActionView();
		final ListView results = (ListView) activity.findViewById(R.id.lvPesquisarPostagens);

		// Passing true submits the query. The list must hold the 10 posts of the first page and
		// also be visible before the wait ends.
		searchView.setQuery("dicas práticas", true);
		waitFor(() -> posts(results).size() == 10 && results.getVisibility() == View.VISIBLE);
		// Selecting the last post scrolls to the end: the footer row can't be selected.
		results.setSelection(results.getCount() - 2);
		waitFor(() -> posts(results).size() == 20);
		results.setSelection(results.getCount() - 2);
		waitFor(() -> posts(results).size() == 25);
		assertEquals(View.GONE, footer(results).getVisibility());
		// The same search again keeps its list; a new one pages again from the start.
		searchView.setQuery("dicas práticas", true);
		assertEquals(View.VISIBLE, results.getVisibility());
		searchView.setQuery("dicas", true);
		waitFor(() -> posts(results).size() == 10 && results.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, footer(results).getVisibility());
		results.setSelection(results.getCount() - 2);
		waitFor(() -> posts(results).size() == 20);

		// A single match, post 1015. A click at position 0 must open BlogPostNotification with
		// that id in the blogPostId extra.
		searchView.setQuery("cabelos", true);
		waitFor(() -> posts(results).size() == 1);
		results.performItemClick(null, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlogPostNotification.class.getName(), opened.getComponent().getClassName());
		assertEquals(1015, opened.getIntExtra("blogPostId", 0));

		// A query with no matches must leave the list empty.
		searchView.setQuery("nada disso existe", true);
		waitFor(() -> posts(results).isEmpty());

		// A search offline shows the no-internet layer instead of a list.
		setOnline(false);
		searchView.setQuery("cabelos", true);
		waitFor(() -> activity.findViewById(R.id.layoutSemInternetPesquisarPostagens).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.pbLoadingPesquisarPostagens).getVisibility() == View.GONE);
		// After the layer shows, a pause and one more waitFor round give any late result time to
		// arrive, so the hidden-list check is not made too early.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(View.GONE, results.getVisibility());

		// Offline no page is fetched at the end of the list, and the footer spinner opens nothing.
		setOnline(true);
		searchView.setQuery("dicas", true);
		waitFor(() -> posts(results).size() == 10 && results.getVisibility() == View.VISIBLE);
		setOnline(false);
		// The connection drops after the first page is in, so reaching the end of the list must
		// not fetch page two.
		results.setSelection(results.getCount() - 2);
		waitFor(() -> true);
		// The last laid-out child is the footer row. A tap 5 pixels inside its top edge, followed
		// by a second of main-looper time for delayed work, must start no activity.
		View footer = results.getChildAt(results.getChildCount() - 1);
		long now = SystemClock.uptimeMillis();
		results.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, footer.getTop() + 5, 0));
		results.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, footer.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Back online, a new search pages again, although that end of the list fetched nothing.
		setOnline(true);
		// The earlier end of the list fetched nothing while offline. A new query must still page,
		// so that failed attempt must not leave paging switched off.
		searchView.setQuery("dicas práticas", true);
		waitFor(() -> posts(results).size() == 10 && results.getVisibility() == View.VISIBLE);
		results.setSelection(results.getCount() - 2);
		waitFor(() -> posts(results).size() == 20);
	}

	/**
	 * Builds a fresh view for the last adapter position, the footer, rather than reading a
	 * laid-out child.
	 */
	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/**
	 * A share target is registered first so the share dialog has an entry at index 0. Post 1015
	 * must load with its title as h1 and be marked read, and favouriting must turn the star to the
	 * enabled drawable. Sharing must send the app name and post title, then the post link on a
	 * second line.
	 */
	@Test
	public void aPostOpenedByIdIsFetchedShownMarkedReadAndCanBeSavedAndShared() throws Exception {
		BlogPostActivityTest.addShareApp("com.example.mail", "E-mail");
		Intent intent = new Intent().putExtra("blogPostId", 1015);
		final BlogPostNotification activity = Robolectric.buildActivity(BlogPostNotification.class, intent).setup().get();
		final WebView webView = (WebView) activity.findViewById(R.id.wvContentBlogPost);
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Como hidratar cabelos cacheados</h1>"));
		Database database = Database.getInstance(activity);
		assertTrue(database.wasReadRecentlyByIdentifier(1015));

		Menu menu = shadowOf(activity).getOptionsMenu();
		shadowOf(activity).clickMenuItem(R.id.btnBlogPostNotificacaoFavoritar);
		assertTrue(database.isFavoriteByPostIdentifier(1015));
		assertEquals(R.drawable.favorito_ativado,
				shadowOf(menu.findItem(R.id.btnBlogPostNotificacaoFavoritar).getIcon()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.btnBlogPostNotificacaoShare);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Onde você deseja compartilhar?", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(0);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("Dicas de Mulher - Como hidratar cabelos cacheados\nhttp://www.blog.example/1015",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Id 1 matches no post. After half a second and a waitFor round, nothing may be loaded into
	 * the WebView and nothing marked read.
	 */
	@Test
	public void anUnknownPostLeavesTheScreenUnchanged() throws Exception {
		Intent intent = new Intent().putExtra("blogPostId", 1);
		BlogPostNotification activity = Robolectric.buildActivity(BlogPostNotification.class, intent).setup().get();
		Thread.sleep(500);
		waitFor(() -> true);
		WebView webView = (WebView) activity.findViewById(R.id.wvContentBlogPost);
		assertEquals(null, shadowOf(webView).getLastLoadDataWithBaseURL());
		assertEquals(false, Database.getInstance(activity).wasReadRecentlyByIdentifier(1));

		// With no post there is nothing to save: the star stays off.
		shadowOf(activity).clickMenuItem(R.id.btnBlogPostNotificacaoFavoritar);
		assertEquals(R.drawable.favorito_desativado, shadowOf(shadowOf(activity).getOptionsMenu()
				.findItem(R.id.btnBlogPostNotificacaoFavoritar).getIcon()).getCreatedFromResId());
	}
}
