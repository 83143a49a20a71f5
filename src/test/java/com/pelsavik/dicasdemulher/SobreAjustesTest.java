/*
 * Checks the Sobre and Ajustes tabs of MainActivity: the blog details and links, the store and
 * contact actions, and the notification switch both online and offline. openTab starts the
 * activity and selects a tab. openedUrl clicks a view and reads the URL from the intent it
 * started, from its data when that is set or else from a url extra, so it covers both view intents
 * and the in-app Browser.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SobreAjustesTest extends AppTestSupport {

	private MainActivity openTab(int position) throws Exception {
		MainActivity main = startMain();
		ActionBar actionBar = main.getActionBar();
		actionBar.selectTab(actionBar.getTabAt(position));
		waitFor(() -> true);
		return main;
	}

	private static String openedUrl(MainActivity main, int viewId) {
		main.findViewById(viewId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent.getData() != null ? intent.getData().toString() : intent.getStringExtra("url");
	}

	@Test
	public void sobreShowsTheBlogAndOpensItsSiteAndSocialPages() throws Exception {
		MainActivity main = openTab(MainActivity.TAB_INDEX_SOBRE);
		assertEquals("Blog Exemplo", ((TextView) main.findViewById(R.id.txtBlogName)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.txtBlogDescription)).getText().toString().startsWith("Um site para mulheres"));

		// The site opens in the app's Browser activity, with the address in a url extra rather
		// than as intent data.
		main.findViewById(R.id.txtBlogSite).performClick();
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Browser.class.getName(), site.getComponent().getClassName());
		assertEquals("http://www.blog.example", site.getStringExtra("url"));

		assertEquals("https://www.facebook.com/exampleblogpage", openedUrl(main, R.id.ibtFacebookSobre));
		assertEquals("https://twitter.com/exampleblog", openedUrl(main, R.id.ibtTwitterSobre));
		assertEquals("http://www.pinterest.com/exampleblog", openedUrl(main, R.id.ibtPinterestSobre));
		assertEquals("https://plus.google.com/+exampleblog", openedUrl(main, R.id.ibtGooglePlusSobre));
	}

	@Test
	public void ajustesOpensTheStoreAndAnEmailChooser() throws Exception {
		MainActivity main = openTab(MainActivity.TAB_INDEX_AJUSTES);
		// Avalie starts a store link for this app's own package.
		assertEquals("market://details?id=com.pelsavik.dicasdemulher", openedUrl(main, R.id.layoutAvalieAjustes));

		main.findViewById(R.id.layoutContatoAjustes).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With no store app to open the link, Avalie opens nothing and the app goes on.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.layoutAvalieAjustes).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Switching off must remove this device's token from the server under "2" and save
	 * notifications as false. Switching on must register the same token again and save true.
	 */
	@Test
	public void theNotificationSwitchRemovesAndRegistersTheTokenAndIsSaved() throws Exception {
		final MainActivity main = openTab(MainActivity.TAB_INDEX_AJUSTES);
		final String token = main.database.getMostRecentToken();
		Switch notificacoes = (Switch) main.findViewById(R.id.swtNotificacao);
		assertTrue(notificacoes.isChecked());

		notificacoes.setChecked(false);
		waitFor(() -> server.getTokens("2").isEmpty());
		assertFalse(main.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("notifications", true));

		notificacoes.setChecked(true);
		waitFor(() -> server.getTokens("2").contains(token));
		assertTrue(main.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("notifications", false));
	}

	@Test
	public void offlineTheSwitchShowsSemInternetAndGoesBack() throws Exception {
		MainActivity main = startMain();
		setOnline(false);
		main.getActionBar().setSelectedNavigationItem(MainActivity.TAB_INDEX_AJUSTES);
		waitFor(() -> true);
		Switch notificacoes = (Switch) main.findViewById(R.id.swtNotificacao);
		// Opening the tab restores the saved state without asking the server.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(notificacoes.isChecked());

		// Offline, turning the switch off must show a Sem Internet dialog, put the switch back on,
		// and leave both the saved preference and the single server token unchanged.
		notificacoes.setChecked(false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sem Internet", shadowOf(dialog).getTitle().toString());
		assertTrue(notificacoes.isChecked());
		assertTrue(main.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("notifications", true));
		assertEquals(1, server.getTokens("2").size());
	}
}
