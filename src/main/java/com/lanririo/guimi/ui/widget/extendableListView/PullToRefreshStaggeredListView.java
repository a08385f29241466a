/*
 * Tracks vertical drags itself, after letting the grid scroll. A pull counts only if it starts
 * while the grid shows its top, and its distance in pixels sets the header's text and height.
 * Releasing beyond the header's height sets refreshing, calls the listener and keeps the header at
 * full height; onRefreshComplete clears the flag and collapses the header. While refreshing, when
 * refresh is turned off, or with no listener set, touches only scroll the grid. The header is
 * attached only through setShowPullHead(true).
 */
package com.lanririo.guimi.ui.widget.extendableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.lanririo.guimi.R;

/**
 * A staggered grid that refreshes when it is pulled down from its top: a pull longer than the
 * header's height calls the listener, and the header says "refreshing" until onRefreshComplete.
 */
public class PullToRefreshStaggeredListView extends StaggeredGridView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    /**
     * The header's height from its layout, read as pixels. It is both the full header height and
     * the pull distance that triggers a refresh, so the layout must give the header an exact size.
     */
    private final int headerHeight;
    private OnRefreshListener listener;
    private boolean refreshable = true;
    private boolean refreshing;
    /**
     * Y where the pull began, or -1 when no pull is being tracked.
     */
    private float downY = -1;

    public PullToRefreshStaggeredListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = (TextView) LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
        headerHeight = header.getLayoutParams().height;
        header.setVisibility(VISIBLE);
        // Starts collapsed, with the pull-down text.
        showHeader(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Whether the header shows above the grid while it is pulled and refreshing. */
    public void setShowPullHead(boolean show) {
        if (show) {
            addHeaderView(header);
        } else {
            removeHeaderView(header);
        }
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showHeader(0);
    }

    /** Shows the header pulled by {@code pulled} pixels (hidden at 0), or in full while refreshing. */
    private void showHeader(float pulled) {
        header.setText(refreshing ? R.string.cube_ptr_refreshing
                : pulled > headerHeight ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down);
        // Example: with headerHeight 100, a pull of 150 gives height 100 and the release text, a
        // pull of 40 gives height 40, and an upward pull gives 0.
        header.getLayoutParams().height = refreshing ? headerHeight : (int) Math.max(0, Math.min(pulled, headerHeight));
        header.requestLayout();
    }

    private boolean atTop() {
        // True when the first item is visible and not scrolled above the top edge, or when the
        // grid is empty.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The grid handles the event first, so scrolling works whether or not a pull is being
        // tracked.
        boolean handled = super.onTouchEvent(ev);
        if (!refreshable || refreshing || listener == null) {
            return handled;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A pull starts at the first down or move seen while at the top, so a drag that
                // scrolls the grid back to its top starts pulling from that point.
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                if (downY >= 0) {
                    showHeader(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: with headerHeight 100, a release 150 below the start begins a refresh,
                // while a release at 90 collapses the header with no refresh.
                if (downY >= 0 && ev.getY() - downY > headerHeight) {
                    refreshing = true;
                    listener.onRefresh();
                }
                // While refreshing this keeps the header at full height; otherwise it collapses
                // it.
                showHeader(0);
                downY = -1;
                break;
            default:
                // Cancel and multi-touch actions drop the pull and collapse the header.
                downY = -1;
                showHeader(0);
        }
        return handled;
    }
}
