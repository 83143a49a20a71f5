/*
 * Exercises the post screen end to end in Robolectric. Each test starts MainActivity against the
 * server AppTestSupport starts, waits for the feed's first ten posts and opens a post through the
 * Intent the feed started. It then drives the post's menu, WebView client and dialogs. Fetches run
 * on worker threads, so results are awaited with waitFor, and waitFor(() -> true) just idles the
 * main looper once so posted work runs. In the sample feed the ids fall by one per index: index 0
 * is post 1025, index 1 is 1024, index 2 is 1023.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tagmanager.TagManager;
import com.pelsavik.dicasdemulher.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BlogPostActivityTest extends AppTestSupport {

	/** Starts the app, waits for the feed and taps its row for the post at index. */
	private BlogPostActivity openFromFeed(int index) throws Exception {
		MainActivity main = startMain();
		final ListView feed = (ListView) main.findViewById(R.id.lvInicio);
		waitFor(() -> posts(feed).size() == 10);
		// The feed's row 0 is not a post, so positions run one ahead of post indexes: the post at
		// index 0 is tapped at position 1.
		feed.performItemClick(null, index + 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BlogPostActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the started Intent but does not launch it, so the test builds the
		// activity from it by hand.
		BlogPostActivity post = Robolectric.buildActivity(BlogPostActivity.class, intent).setup().get();
		waitFor(() -> true);
		return post;
	}

	private static String shownHtml(BlogPostActivity activity) {
		WebView webView = (WebView) activity.findViewById(R.id.wvContentBlogPost);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void tappingAFeedRowShowsThatPostFromTheTemplateAndMarksItRead() throws Exception {
		// Index 1 holds post 1024, and only that post is opened, so 1025 next to it must stay
		// unread.
		BlogPostActivity activity = openFromFeed(1);
		String html = shownHtml(activity);
		assertTrue(html.contains("<h1>Alongamentos para quem trabalha sentada</h1>"));
		assertTrue(html.contains("Por Beatriz Lima - 27/11/2026"));
		assertTrue(html.contains("Alongamentos para quem trabalha sentada: dicas práticas"));
		assertTrue(html.contains("<a href=\"http://www.blog.example/1024\">Ver dica no site</a>"));
		assertTrue(Database.getInstance(activity).wasReadRecentlyByIdentifier(1024));
		assertFalse(Database.getInstance(activity).wasReadRecentlyByIdentifier(1025));
	}

	@Test
	public void previousAndNextStepThroughTheFeedAndFetchTheNextPageNearItsEnd() throws Exception {
		final BlogPostActivity activity = openFromFeed(0);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// At the first post there is nothing before it, so previous starts disabled.
		assertFalse(menu.findItem(R.id.btnBlogPostAnterior).isEnabled());

		shadowOf(activity).clickMenuItem(R.id.btnBlogPostProximo);
		assertTrue(shownHtml(activity).contains("<h1>Alongamentos para quem trabalha sentada</h1>"));
		assertTrue(menu.findItem(R.id.btnBlogPostAnterior).isEnabled());
		shadowOf(activity).clickMenuItem(R.id.btnBlogPostAnterior);
		assertTrue(shownHtml(activity).contains("<h1>Cuidados com a pele no verão</h1>"));
		assertFalse(menu.findItem(R.id.btnBlogPostAnterior).isEnabled());

		// Within three posts of the end of the 10 loaded, the next page is fetched.
		final BlogApplication application = (BlogApplication) activity.getApplication();
		// Eight steps from index 0 reach index 8, one short of the last loaded index 9, which sets
		// off the fetch of a second page of ten.
		for (int i = 0; i < 8; i++) {
			shadowOf(activity).clickMenuItem(R.id.btnBlogPostProximo);
		}
		waitFor(() -> application.inicioBlogPost.size() == 20);
		// Two more steps reach index 10, the first post of the new page, and next stays enabled
		// because more posts follow.
		for (int i = 0; i < 2; i++) {
			shadowOf(activity).clickMenuItem(R.id.btnBlogPostProximo);
		}
		assertTrue(shownHtml(activity).contains("<h1>Como hidratar cabelos cacheados</h1>"));
		assertTrue(menu.findItem(R.id.btnBlogPostProximo).isEnabled());

		// The last page is short: at the last post, next is disabled.
		for (int i = 0; i < 9; i++) {
			// Nine steps reach index 19, near the end of the 20 loaded, so a third page is
			// fetched; it brings only 5 posts, for 25 in all.
			shadowOf(activity).clickMenuItem(R.id.btnBlogPostProximo);
			waitFor(() -> true);
		}
		waitFor(() -> application.inicioBlogPost.size() == 25);
		// Stepping on until next turns off ends at index 24, the last of the 25.
		while (menu.findItem(R.id.btnBlogPostProximo).isEnabled()) {
			shadowOf(activity).clickMenuItem(R.id.btnBlogPostProximo);
			waitFor(() -> true);
		}
		assertTrue(shownHtml(activity).contains("<h1>Limites saudáveis com a família</h1>"));
	}

	@Test
	public void theStarSavesAndRemovesTheFavourite() throws Exception {
		// Index 2 holds post 1023.
		BlogPostActivity activity = openFromFeed(2);
		Menu menu = shadowOf(activity).getOptionsMenu();
		Database database = Database.getInstance(activity);

		shadowOf(activity).clickMenuItem(R.id.btnBlogPostFavoritar);
		assertTrue(database.isFavoriteByPostIdentifier(1023));
		// The saved favourite keeps the writer as well as the id.
		assertEquals("Carla Mendes", database.getAllFavoritePost().get(0).getWriter());
		// The star shows the saved state through the drawable resource its icon was created from.
		assertEquals(R.drawable.favorito_ativado,
				shadowOf(menu.findItem(R.id.btnBlogPostFavoritar).getIcon()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.btnBlogPostFavoritar);
		assertFalse(database.isFavoriteByPostIdentifier(1023));
		assertEquals(R.drawable.favorito_desativado,
				shadowOf(menu.findItem(R.id.btnBlogPostFavoritar).getIcon()).getCreatedFromResId());
	}

	/**
	 * Registers an app with Robolectric's package manager for a plain-text ACTION_SEND.
	 * nonLocalizedLabel is what loadLabel returns for the share row, and the activity name becomes
	 * the component that the chosen intent targets.
	 */
	static void addShareApp(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
	}

	@Test
	public void shareListsTheTextAppsAndSendsTheChosenOneThePost() throws Exception {
		addShareApp("com.example.mail", "E-mail");
		addShareApp("com.facebook.katana", "Facebook");
		BlogPostActivity activity = openFromFeed(0);

		shadowOf(activity).clickMenuItem(R.id.btnBlogPostShare);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Onde você deseja compartilhar?", shadowOf(dialog).getTitle().toString());
		// One row per registered app, in the order they were registered.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(0);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		// The first app is addressed by its exact activity and gets a subject, plus a text of
		// title and link on two lines.
		assertEquals("com.example.mail.ShareActivity", mail.getComponent().getClassName());
		assertEquals("Dicas de Mulher - Cuidados com a pele no verão", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Dicas de Mulher - Cuidados com a pele no verão\nhttp://www.blog.example/1025",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.btnBlogPostShare);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		// This app is addressed only by its package and gets the bare link with no subject.
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("http://www.blog.example/1025", facebook.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(facebook.getStringExtra(Intent.EXTRA_SUBJECT));

		// The last push to the Tag Manager data layer records the share, labelled with the title
		// and the post's shown date in parentheses.
		Map<String, Object> pushed = TagManager.getInstance(activity).getDataLayer().pushed
				.get(TagManager.getInstance(activity).getDataLayer().pushed.size() - 1);
		assertEquals("compartilhar_android", pushed.get("event"));
		assertEquals("Cuidados com a pele no verão (28/11/2026)", pushed.get("postLabel"));
	}

	@Test
	public void aLinkInThePostOpensTheBrowserWithBackForwardRefreshAndShare() throws Exception {
		BlogPostActivity post = openFromFeed(0);
		WebView postView = (WebView) post.findViewById(R.id.wvContentBlogPost);
		// Tapping a link in the post is claimed by the client, which starts Browser with the URL
		// instead of loading it in the post's WebView.
		assertTrue(shadowOf(postView).getWebViewClient().shouldOverrideUrlLoading(postView, "http://www.blog.example/beleza"));
		Intent intent = shadowOf(post).getNextStartedActivity();
		assertEquals(Browser.class.getName(), intent.getComponent().getClassName());

		Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
		waitFor(() -> true);
		WebView webView = (WebView) browser.findViewById(R.id.wvContentBrowser);
		assertEquals("http://www.blog.example/beleza", shadowOf(webView).getLastLoadedUrl());
		// The app loads a tapped link itself, so the WebView is told not to load it a second time.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.blog.example/moda"));
		assertEquals("http://www.blog.example/moda", shadowOf(webView).getLastLoadedUrl());
		// The shadow keeps no history of its own: record the two pages as a WebView would.
		shadowOf(webView).pushEntryToHistory("http://www.blog.example/beleza");
		shadowOf(webView).pushEntryToHistory("http://www.blog.example/moda");

		shadowOf(browser).clickMenuItem(R.id.btnBrowserVoltar);
		// Each browser menu button maps to one WebView call, counted by the shadow.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(browser).clickMenuItem(R.id.btnBrowserAvancar);
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
		shadowOf(browser).clickMenuItem(R.id.btnBrowserRefresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		shadowOf(browser).clickMenuItem(R.id.btnBrowserShare);
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		// The browser shares through a chooser that wraps the actual send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The text carries the URL the browser was opened with, not the page loaded after it.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.blog.example/beleza\n Via Dicas de Mulher"));

		// Offline a tapped link shows the no-internet layer and the WebView stays where it is.
		setOnline(false);
		// The link is still claimed offline, so the WebView is never left to load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.blog.example/saude"));
		assertEquals(View.VISIBLE, browser.findViewById(R.id.layoutSemInternetBrowser).getVisibility());
		assertEquals("http://www.blog.example/moda", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aPostOfAShortFilteredListFetchesNoFurtherPage() throws Exception {
		MainActivity main = startMain();
		final ListView feed = (ListView) main.findViewById(R.id.lvInicio);
		waitFor(() -> posts(feed).size() == 10);
		shadowOf(main).clickMenuItem(R.id.btnPostagemFiltrar);
		// The dialog lists "Sem Filtro" first, so item 2 is the second entry of
		// Parameters.CATEGORIAS_POST; that filter returns five posts, fewer than a full page.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		waitFor(() -> posts(feed).size() == 5);
		// Position 4 opens the post at index 3, near the end of the five, where a further page
		// would be asked for if more were expected.
		feed.performItemClick(null, 4, 0);
		BlogPostActivity post = Robolectric.buildActivity(BlogPostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Gives a worker thread time to start a fetch, if one were made, before checking that the
		// list still holds 5.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(5, ((BlogApplication) post.getApplication()).inicioBlogPost.size());
	}

	@Test
	public void steppingThroughPostsShowsOneInterstitialPerVisit() throws Exception {
		// Counted as a difference because shownCount is static and carries over between tests.
		int shownBefore = InterstitialAd.shownCount;
		BlogPostActivity activity = openFromFeed(0);
		for (int i = 0; i < 3; i++) {
			shadowOf(activity).clickMenuItem(R.id.btnBlogPostProximo);
			waitFor(() -> true);
		}
		// Three steps, one ad: once an interstitial has shown, later steps in the same visit show
		// none.
		assertEquals(shownBefore + 1, InterstitialAd.shownCount);

		// Leaving with Home ends the visit: no ad until a post screen allows one again.
		BlogApplication application = (BlogApplication) activity.getApplication();
		// onUserLeaveHint is what Home triggers; BaseActivity passes it to the application, which
		// clears both ad flags.
		activity.onUserLeaveHint();
		assertFalse(application.getCanShowAd());
		assertFalse(application.getAdDidShow());
	}
}
