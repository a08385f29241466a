/*
 * Extends the pull-to-refresh RecyclerView container with two things: it forwards each vertical
 * scroll step to a BaseObserverScrollFragment, and it can turn off the frame's touch interception.
 * The scroll listener is added once in the constructor. Events before setScrollViewCallbacks are
 * dropped.
 */
package com.lanririo.guimi.ui.widget.ObservableScrollView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanririo.guimi.ui.fragments.BaseObserverScrollFragment;
import com.lanririo.guimi.ui.widget.PullToRefreshRecycleView;

/** A pull-to-refresh RecyclerView that reports its scrolling to the fragment that follows it. */
public class ObservableRecyclerVIew extends PullToRefreshRecycleView {

    private BaseObserverScrollFragment callbacks;
    private boolean refreshable = true;

    public ObservableRecyclerVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The parent's setOnScrollListener adds the listener rather than replacing it, so later
        // listeners do not remove this one.
        setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (callbacks != null) {
                    // Only dy is forwarded: positive as content moves up, negative as it moves
                    // down.
                    callbacks.onScrollChanged(dy);
                }
            }
        });
    }

    public void setScrollViewCallbacks(BaseObserverScrollFragment callbacks) {
        this.callbacks = callbacks;
    }

    /** Whether pulling this view may start its own refresh. */
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not refreshable, the frame never takes touches from its children, so pulls go
        // straight to the list.
        return refreshable && super.onInterceptTouchEvent(ev);
    }

    private RecyclerView recyclerView() {
        // Throws ClassCastException if the content view is not a RecyclerView.
        return (RecyclerView) getContentView();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView().setHasFixedSize(hasFixedSize);
    }

    public void scrollToPosition(int position) {
        recyclerView().scrollToPosition(position);
    }
}
