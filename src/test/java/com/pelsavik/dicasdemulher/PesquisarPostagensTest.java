package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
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

@RunWith(RobolectricTestRunner.class)
public class PesquisarPostagensTest extends AppTestSupport {

	@Test
	public void pesquisarOpensTheSearchScreenWhichListsAndPagesResults() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.btnPostagemPesquisar);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PesquisarPostagens activity = Robolectric.buildActivity(PesquisarPostagens.class, intent).setup().get();
		SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu()
				.findItem(R.id.btnPesquisarPostagens).getActionView();
		final ListView results = (ListView) activity.findViewById(R.id.lvPesquisarPostagens);

		searchView.setQuery("dicas práticas", true);
		waitFor(() -> posts(results).size() == 10 && results.getVisibility() == View.VISIBLE);
		results.setSelection(results.getCount() - 1);
		waitFor(() -> posts(results).size() == 20);

		searchView.setQuery("cabelos", true);
		waitFor(() -> posts(results).size() == 1);
		results.performItemClick(null, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlogPostNotification.class.getName(), opened.getComponent().getClassName());
		assertEquals(1015, opened.getIntExtra("blogPostId", 0));

		searchView.setQuery("nada disso existe", true);
		waitFor(() -> posts(results).isEmpty());
	}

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

	@Test
	public void anUnknownPostLeavesTheScreenUnchanged() throws Exception {
		Intent intent = new Intent().putExtra("blogPostId", 1);
		BlogPostNotification activity = Robolectric.buildActivity(BlogPostNotification.class, intent).setup().get();
		Thread.sleep(500);
		waitFor(() -> true);
		WebView webView = (WebView) activity.findViewById(R.id.wvContentBlogPost);
		assertEquals(null, shadowOf(webView).getLastLoadDataWithBaseURL());
		assertEquals(false, Database.getInstance(activity).wasReadRecentlyByIdentifier(1));
	}
}
