/*
 * Checks push registration and the handling of push messages. The first test follows the
 * registration token across three MainActivity starts using the user_prefs preferences: a first
 * start, a start with the same app version, and a start after appVersion is reset. The server's
 * token set under key "2" and the local token lists are checked after each start. The second test
 * sends GCM receive broadcasts and checks the notifications that get posted.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsavik.dicasdemulher.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

	@Test
	public void theFirstStartRegistersATokenAndANewAppVersionReplacesIt() throws Exception {
		MainActivity first = startMain();
		final String token = first.database.getMostRecentToken();
		SharedPreferences prefs = first.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
		assertEquals(Collections.singleton(token), server.getTokens("2"));
		// After the first start, last_identifier is 2 and appVersion is 1.
		assertEquals(2, prefs.getInt("last_identifier", 0));
		assertEquals(1, prefs.getInt("appVersion", 0));

		// The same app version: nothing is registered again.
		Robolectric.buildActivity(MainActivity.class).setup();
		// A fixed pause rather than a wait, since nothing is expected to change. Afterwards the
		// server must still hold only the first token.
		Thread.sleep(500);
		assertEquals(Collections.singleton(token), server.getTokens("2"));
		assertEquals(2, prefs.getInt("last_identifier", 0));

		// After an update, a new token replaces the old one at the service and locally.
		prefs.edit().putInt("appVersion", 0).commit();
		final Database database = first.database;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> server.getTokens("2").size() == 1 && !server.getTokens("2").contains(token));
		String newToken = database.getMostRecentToken();
		assertNotEquals(token, newToken);
		assertEquals(Collections.singleton(newToken), server.getTokens("2"));
		// The replaced token leaves the local list of old tokens only after the server has dropped
		// it, so the test waits until that list is empty.
		waitFor(() -> database.getOldTokens().isEmpty());
	}

	@Test
	public void aPushMessageForAPostShowsANotificationThatOpensIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("blogPostId", "1015").putExtra("message", "Nova dica: cabelos cacheados");
		context.sendBroadcast(message);
		waitFor(() -> true);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Nova dica: cabelos cacheados", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BlogPostNotification.class.getName(), opens.getComponent().getClassName());
		assertEquals(1015, opens.getIntExtra("blogPostId", 0));

		// A message without blogPostId must post no notification, so the count stays at 1.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "sem post"));
		waitFor(() -> true);
		assertTrue(shadowOf(manager).getAllNotifications().size() == 1);
	}
}
