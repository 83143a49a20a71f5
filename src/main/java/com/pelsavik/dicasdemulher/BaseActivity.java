package com.pelsavik.dicasdemulher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Counts the activity in and out of BlogApplication, so the application knows when it comes back
 * to the foreground, and tells it when the user leaves with the Home button.
 */
public class BaseActivity extends FragmentActivity {
	protected BlogApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BlogApplication) getApplication();
	}

	@Override
	protected void onStart() {
		super.onStart();
		application.incrementActivity();
	}

	@Override
	protected void onStop() {
		application.decrementActivity();
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		application.homeButtonDidTouch();
		super.onUserLeaveHint();
	}
}
