package com.pelsavik.dicasdemulher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.database.Database;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import blogserver.BlogServer;

/**
 * Starts the blog server stand-in before each test, and clears what the app keeps in statics
 * (the Database singleton), since Robolectric gives every test a new application.
 */
public abstract class AppTestSupport {
	protected BlogServer server;
	protected ActivityController<MainActivity> mainController;
	private NetworkInfo network;

	@Before
	public void startServer() throws Exception {
		resetDatabase();
		server = BlogServer.startAsProxy(BlogServer.SAMPLE_POSTS);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		resetDatabase();
	}

	private static void resetDatabase() throws Exception {
		Field instance = Database.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Idles the main looper until the condition holds, while the app's worker threads run. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts MainActivity as the launcher does, waiting for its token registration to reach the server. */
	protected MainActivity startMain() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		mainController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		final MainActivity activity = mainController.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getTokens("2").contains(activity.database.getMostRecentToken());
			}
		});
		return activity;
	}

	/** Takes the device off its network, or puts it back on. */
	protected void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = connectivity.getActiveNetworkInfo();
		}
		shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
	}

	/** The posts a list shows, header and footer rows left out. */
	public static List<BlogPost> posts(ListView listView) {
		List<BlogPost> posts = new ArrayList<BlogPost>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof BlogPost) {
				posts.add((BlogPost) adapter.getItem(i));
			}
		}
		return posts;
	}
}
