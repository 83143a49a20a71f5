package com.pelsavik.dicasdemulher;

import android.widget.AbsListView;

/**
 * Calls finish() once the list is scrolled within visibleThreshold rows of its end, then waits
 * for the list to grow past previousTotal before calling it again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold;
	private int previousTotal = 0;
	private boolean loading = true;

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	public void setPreviousTotal(int previousTotal) {
		this.previousTotal = previousTotal;
	}

	public abstract void finish();

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			loading = true;
			finish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
