/*
 * Supplies the default refresh check for PtrFrameLayout; subclasses still implement the rest of
 * PtrHandler, such as onRefreshBegin.
 */
package com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Refreshes when the content is scrolled to its top. */
public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * Whether the content shows its top. A paged list's top row hides above it, so there the top is
     * the row under it (see RecycleViewAdapterEndlessLoading).
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) content;
            // Position 1 is the first row below the hidden top row. It is null when that row is
            // not laid out because the list has scrolled away, and then the pull is blocked.
            View top = list.getLayoutManager().findViewByPosition(1);
            return list.getChildCount() == 0 || top != null && top.getTop() >= list.getPaddingTop();
        }
        // Any other view counts as at its top when it cannot scroll further up.
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
