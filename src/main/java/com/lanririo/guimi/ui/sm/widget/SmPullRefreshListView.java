/*
 * Pull-to-refresh frame that forwards the start of a refresh to a simple listener. When its
 * content is itself a refresh frame, it decides on pull-down by looking at the inner list instead.
 */
package com.lanririo.guimi.ui.sm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrDefaultHandler;
import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrFrameLayout;

/** Pull-to-refresh around a list, which may itself sit in a refresh layout of its own. */
public class SmPullRefreshListView extends PtrFrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SmPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Each call replaces the handler, so only the last listener set is called.
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.onRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A nested refresh layout keeps its list as its last child.
                View list = content instanceof PtrFrameLayout
                        ? ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1) : content;
                // For example, an inner frame with a header at child 0 and a list at child 1 is
                // judged by child 1, so the pull starts only when that list is at its top.
                return checkContentCanBePulledDown(frame, list, header);
            }
        });
    }

    public void finishRefresh() {
        // Callers end the refresh animation through this once their load finishes.
        refreshComplete();
    }
}
