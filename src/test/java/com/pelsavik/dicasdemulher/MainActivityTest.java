/*
 * Drives MainActivity under Robolectric and checks its tabs, the feed with paging and
 * pull-to-refresh, the category filter and the offline layer against a fixed set of sample posts.
 * Each test starts the activity with startMain, acts on the action bar, menu or list, then polls
 * with waitFor until the list or a view reaches the expected state before asserting. The helper
 * iconName turns a tab icon back into its resource name, waitForPosts waits for an exact post
 * count, and pullDown sends a raw drag gesture. setOnline switches the connection state that the
 * feed reacts to.
 */
package com.pelsavik.dicasdemulher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	/**
	 * Uses the resource id that Robolectric recorded when the drawable was created, so tests
	 * compare readable names such as the active and plain icon variants instead of raw ids.
	 */
	private static String iconName(MainActivity activity, Drawable icon) {
		return activity.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId());
	}

	/**
	 * The count must match exactly, not be at least count, so waiting for 25 does not pass while
	 * the list still holds 20.
	 */
	private static void waitForPosts(final ListView feed, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posts(feed).size() == count;
			}
		});
	}

	/**
	 * Tab 0 starts active. Selecting tab 2 must move the pager, retitle the activity, swap the
	 * active icon from tab 0 to tab 2 and record a screen view. Moving the pager must in turn
	 * select the matching tab.
	 */
	@Test
	public void tabsFollowThePagerAndShowTheSelectedIcon() throws Exception {
		MainActivity activity = startMain();
		ActionBar actionBar = activity.getActionBar();
		assertEquals(4, actionBar.getTabCount());
		assertEquals("posts_ativo", iconName(activity, actionBar.getTabAt(0).getIcon()));
		assertEquals("favoritos", iconName(activity, actionBar.getTabAt(1).getIcon()));

		actionBar.selectTab(actionBar.getTabAt(2));
		// The condition is true at once, so waitFor returns after its first check. It only stands
		// between the tab change and the checks that depend on it.
		waitFor(() -> true);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Sobre", activity.getTitle().toString());
		assertEquals("sobre_ativo", iconName(activity, actionBar.getTabAt(2).getIcon()));
		assertEquals("posts", iconName(activity, actionBar.getTabAt(0).getIcon()));
		// The tracker appends screen names in the order they are sent, so the last entry belongs
		// to the tab just selected.
		Tracker tracker = BlogApplication.tracker;
		assertEquals("Tela Sobre", tracker.screenViews.get(tracker.screenViews.size() - 1));

		// A swipe selects the tab of the page it lands on.
		pager.setCurrentItem(3);
		waitFor(() -> true);
		assertEquals(3, actionBar.getSelectedNavigationIndex());
		assertEquals("Ajustes", activity.getTitle().toString());
	}

	/**
	 * Adapter positions are one ahead of the post list, since position 0 comes before the first
	 * post. The first page runs from post 1025 down to 1016, so position 1 is 1025 (unread) and
	 * position 2 is 1024, the post marked read before the activity started.
	 */
	@Test
	public void feedListsTheFirstPageAndMarksReadPosts() throws Exception {
		Database.getInstance(RuntimeEnvironment.getApplication()).addReadPostByIdentifier(1024);
		MainActivity activity = startMain();
		ListView feed = (ListView) activity.findViewById(R.id.lvInicio);
		waitForPosts(feed, 10);

		List<BlogPost> posts = posts(feed);
		assertEquals("Cuidados com a pele no verão", posts.get(0).getTitle());
		assertEquals(1016, posts.get(9).getId());
		View unread = feed.getAdapter().getView(1, null, feed);
		View read = feed.getAdapter().getView(2, null, feed);
		assertEquals("28/11/2026", ((TextView) unread.findViewById(R.id.txtDataPostagem)).getText().toString());
		assertEquals("Ana Souza", ((TextView) unread.findViewById(R.id.txtEscritorPostagem)).getText().toString());
		int unreadColour = ((TextView) unread.findViewById(R.id.txtTituloPostagem)).getCurrentTextColor();
		int readColour = ((TextView) read.findViewById(R.id.txtTituloPostagem)).getCurrentTextColor();
		assertEquals(activity.getResources().getColor(R.color.titulo_nao_lido), unreadColour);
		assertEquals(activity.getResources().getColor(R.color.titulo_lido), readColour);
	}

	/**
	 * Pages hold 10 posts. The second page ends at index 19 with post 1006, 20 posts after 1025.
	 * The third page brings only 5 more, and that short page must hide the footer so paging stops
	 * at 25.
	 */
	@Test
	public void scrollingToTheEndAppendsPagesUntilAShortOne() throws Exception {
		MainActivity activity = startMain();
		final ListView feed = (ListView) activity.findViewById(R.id.lvInicio);
		waitForPosts(feed, 10);

		// Selecting the last post scrolls to the end: the footer row can't be selected.
		feed.setSelection(feed.getCount() - 2);
		waitForPosts(feed, 20);
		assertEquals(1006, posts(feed).get(19).getId());
		feed.setSelection(feed.getCount() - 2);
		waitForPosts(feed, 25);
		// The last adapter position is the footer, one past the last post.
		View footer = feed.getAdapter().getView(feed.getCount() - 1, null, feed);
		assertEquals(View.GONE, footer.getVisibility());
	}

	/**
	 * A pull must replace the loaded posts rather than append to them. Twenty posts go back to one
	 * page of 10 that starts again at post 1025.
	 */
	@Test
	public void pullingTheListDownReloadsTheFirstPage() throws Exception {
		MainActivity activity = startMain();
		final ListView feed = (ListView) activity.findViewById(R.id.lvInicio);
		waitForPosts(feed, 10);
		feed.setSelection(feed.getCount() - 2);
		waitForPosts(feed, 20);

		// Scrolls back to the head of the list so the drag starts at the first row.
		feed.setSelection(0);
		waitFor(() -> true);
		pullDown(feed);
		waitForPosts(feed, 10);
		assertEquals(1025, posts(feed).get(0).getId());
	}

	/**
	 * The dialog lists Sem Filtro first and then the categories, six entries in all. Entry 2 must
	 * retitle the screen with its category and reload with only its 5 posts, which end at post
	 * 1004.
	 */
	@Test
	public void filterListsTheCategoriesAndShowsOnlyTheChosenOne() throws Exception {
		MainActivity activity = startMain();
		ListView feed = (ListView) activity.findViewById(R.id.lvInicio);
		waitForPosts(feed, 10);

		shadowOf(activity).clickMenuItem(R.id.btnPostagemFiltrar);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sem Filtro", dialog.getListView().getAdapter().getItem(0));
		assertEquals("Beleza", dialog.getListView().getAdapter().getItem(1));
		assertEquals(6, dialog.getListView().getAdapter().getCount());

		shadowOf(dialog).clickOnItem(2);
		waitForPosts(feed, 5);
		assertEquals("Dicas de Saúde", activity.getTitle().toString());
		assertEquals("Alongamentos para quem trabalha sentada", posts(feed).get(0).getTitle());
		assertEquals(1004, posts(feed).get(4).getId());
	}

	/**
	 * Sends down, move and up events that share one down time, so they form one gesture. It drags
	 * at x 50 from y 10 to y 400 over 200 ms of event time.
	 */
	private static void pullDown(ListView feed) {
		long now = SystemClock.uptimeMillis();
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/**
	 * Offline at start, the layer must show and the loading spinner must be hidden. Back online, a
	 * reload must hide the layer again. Offline once more, a pull must bring the layer back and
	 * hide the header's progress spinner so the refresh does not stay running.
	 */
	@Test
	public void offlineTheFeedShowsTheNoInternetLayer() throws Exception {
		setOnline(false);
		final MainActivity activity = startMain();
		final View semInternet = activity.findViewById(R.id.layoutSemInternetInicio);
		waitFor(() -> semInternet.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.pbLoadingInicio).getVisibility());

		// Back online, a reload from the filter hides the layer and lists the posts.
		setOnline(true);
		shadowOf(activity).clickMenuItem(R.id.btnPostagemFiltrar);
		// Entry 0 is Sem Filtro, so this reloads the unfiltered first page of 10.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ListView feed = (ListView) activity.findViewById(R.id.lvInicio);
		waitForPosts(feed, 10);
		assertEquals(View.GONE, semInternet.getVisibility());

		// Offline again, pulling down shows the layer and ends the refresh.
		setOnline(false);
		pullDown(feed);
		waitFor(() -> semInternet.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, feed.findViewById(com.markupartist.android.widget.pulltorefresh.R.id.pull_to_refresh_progress).getVisibility());
	}
}
