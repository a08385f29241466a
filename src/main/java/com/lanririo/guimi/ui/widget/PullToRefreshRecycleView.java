/*
 * Puts a RecyclerView inside the pull-to-refresh frame, filling it. The RecyclerView methods
 * callers need are forwarded to that inner list, so this class is used like a RecyclerView even
 * though it is a frame.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrFrameLayout;

/** A RecyclerView that refreshes when pulled down. */
public class PullToRefreshRecycleView extends PtrFrameLayout {

    private final RecyclerView recyclerView;

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in code, so it has no XML attributes of its own.
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Despite the name, each call adds a listener; earlier ones stay attached.
        recyclerView.addOnScrollListener(listener);
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return recyclerView.getItemAnimator();
    }
}
