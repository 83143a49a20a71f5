package com.pelsavik.dicasdemulher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives GCM push messages. A message whose extras name a post (blogPostId, message) becomes a
 * notification that opens BlogPostNotification for that post.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "postagens";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// GCM hands every extra over as text; messages that name no post are not shown.
		if (extras == null || extras.getString("blogPostId") == null) {
			return;
		}
		int blogPostId = Integer.parseInt(extras.getString("blogPostId"));

		Intent postIntent = new Intent(context, BlogPostNotification.class);
		postIntent.putExtra("blogPostId", blogPostId);
		PendingIntent contentIntent = PendingIntent.getActivity(context, blogPostId, postIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				"Postagens", NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(extras.getString("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		notificationManager.notify(blogPostId, notification);
	}
}
