// Stand-in for the pull-to-refresh list library (not served here): a ListView whose row 0 is the
// pull_to_refresh_header of the library's R. Pulling the list down past the header's height and
// letting go calls OnRefreshListener.onRefresh; onRefreshComplete puts the header back.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.pulltorefresh.R;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private View header;
    private TextView headerText;
    private View headerImage;
    private View headerProgress;
    private float downY;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerImage = header.findViewById(R.id.pull_to_refresh_image);
        headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * The library also scrolls the header out of view here when it is still showing, but this stub
     * only resets the label, arrow and spinner.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean pulledPastHeader = !refreshing && getFirstVisiblePosition() == 0
                && event.getY() - downY > header.getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            // The library also stretches the header's padding and flips the arrow while the finger
            // moves, but this stub only swaps the label.
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    headerText.setText(pulledPastHeader ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulledPastHeader) {
                    refreshing = true;
                    headerText.setText(R.string.pull_to_refresh_refreshing_label);
                    headerImage.setVisibility(View.GONE);
                    headerProgress.setVisibility(View.VISIBLE);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
