/*
 * Starts MainActivity and waits until the feed shows at least one post. It then writes the
 * activity title, each tab's icon name with the selected tab marked, and each post's title,
 * formatted date and writer to standard output. It asserts nothing, so it passes whenever the feed
 * loads.
 */
package com.pelsavik.dicasdemulher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.ListView;

import com.pelsavik.dicasdemulher.basicas.BlogPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The README's start: the blog server stand-in on 127.0.0.1 with the sample posts, then
 * BlogApplication and MainActivity as a launcher starts them; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		MainActivity activity = startMain();
		final ListView feed = (ListView) activity.findViewById(R.id.lvInicio);
		// Any post is enough here, unlike the exact counts the other tests wait for, since only
		// the printout matters.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posts(feed).size() > 0;
			}
		});

		ActionBar actionBar = activity.getActionBar();
		System.out.println();
		System.out.println("== " + activity.getTitle());
		for (int i = 0; i < actionBar.getTabCount(); i++) {
			ActionBar.Tab tab = actionBar.getTabAt(i);
			// The icon's creating resource id becomes its entry name, so the printed names show
			// the active and plain icons next to the selected marker.
			int icon = shadowOf(tab.getIcon()).getCreatedFromResId();
			System.out.println("   tab " + i + ": " + activity.getResources().getResourceEntryName(icon)
					+ (tab == actionBar.getSelectedTab() ? "  (selected)" : ""));
		}
		List<BlogPost> posts = posts(feed);
		System.out.println("   Postagens (" + posts.size() + "):");
		for (BlogPost post : posts) {
			System.out.println("   - " + post.getTitle() + " | " + post.getFormatPublishDate() + " | " + post.getWriter());
		}
		System.out.println();
	}
}
