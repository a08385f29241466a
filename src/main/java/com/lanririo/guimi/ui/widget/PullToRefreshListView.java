/*
 * Adds a pull-down header to a ListView by changing the header's top padding. Inside the header it
 * shows the header or hides it above the first row. onTouchEvent tracks the pull while the list is
 * at the top and starts a refresh on release. onRefreshComplete closes the header again. The list
 * is also its own scroll listener, used to notice the last row when scrolling stops. The
 * refreshing flag blocks all pull handling between the start of a refresh and onRefreshComplete.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * A ListView with a pull-down header: pulling the first row down past the header's height and
 * letting go refreshes; the header stays open until onRefreshComplete. Stopping on the last row
 * tells the last-item listener.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Finger travel is divided by this before it moves the header. */
    private static final int RATIO = 3;

    private final View header;
    private final View progressBar;
    private final TextView tipsText;
    private final int headerHeight;
    /**
     * Y where the current pull began; -1 means no pull is being tracked.
     */
    private int touchStartY = -1;
    private boolean refreshing;
    private boolean lastItemVisible;
    private OnRefreshListener refreshListener;
    private OnLastItemVisibleListener lastItemVisibleListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, this, false);
        progressBar = header.findViewById(R.id.prh_progress);
        tipsText = (TextView) header.findViewById(R.id.prh_tips);
        // Measured with no limits before layout to get its natural height, which sets both the
        // hidden offset and the refresh threshold.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // A top padding of minus its height keeps the header fully out of view.
        setHeaderTop(-headerHeight);
        // Added as not selectable, so taps on the header do not select a row.
        addHeaderView(header, null, false);
        // Calling setOnScrollListener again from outside would replace this and stop the last-row
        // reports.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        if (!refreshing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // A pull only starts while the first row is visible. On ACTION_DOWN this makes
                    // pulled 0.
                    if (touchStartY < 0 && getFirstVisiblePosition() == 0) {
                        touchStartY = y;
                    }
                    // Example: with headerHeight 60, a 200 px drag gives 66, so the header top
                    // becomes 6 and the tip says it will refresh.
                    int pulled = touchStartY < 0 ? 0 : (y - touchStartY) / RATIO;
                    // Upward drags leave the header where it is.
                    if (pulled > 0) {
                        setHeaderTop(pulled - headerHeight);
                        tipsText.setText(pulled >= headerHeight ? R.string.will_be_refresh : R.string.pull_down_refresh);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The same threshold is checked at release: 180 px of travel gives 60, which
                    // is enough when the header is 60 high.
                    if (touchStartY >= 0 && (y - touchStartY) / RATIO >= headerHeight) {
                        refreshing = true;
                        setHeaderTop(0);
                        progressBar.setVisibility(VISIBLE);
                        tipsText.setText(R.string.loading);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        setHeaderTop(-headerHeight);
                    }
                    // Reset so the next touch starts a fresh pull.
                    touchStartY = -1;
                    break;
                default:
                    break;
            }
        }
        // Always passed on, so the list still scrolls and handles clicks while pulling.
        return super.onTouchEvent(event);
    }

    /** Closes the header after a refresh (or any answer) has come in. */
    public void onRefreshComplete() {
        refreshing = false;
        progressBar.setVisibility(GONE);
        tipsText.setText(R.string.pull_down_refresh);
        setHeaderTop(-headerHeight);
    }

    private void setHeaderTop(int top) {
        header.setPadding(0, top, 0, 0);
        // Invisible only when fully hidden, so any visible part of the pull shows.
        header.setVisibility(top > -headerHeight ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total includes the header row. With 21 in total, 15 first and 5 visible, 20 >= 20
        // counts as visible, so the second-to-last row is enough.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling stops, and never while the first row is showing. A list that
        // fits on screen therefore never reports.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null
                && view.getFirstVisiblePosition() != 0) {
            lastItemVisibleListener.onLastItemVisible();
        }
    }
}
