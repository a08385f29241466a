/*
 * Reports the staggered grid's scrolling to a BaseObserverScrollFragment by hooking the moment its
 * children are shifted. The report is made after the superclass has moved the children.
 */
package com.lanririo.guimi.ui.widget.ObservableScrollView;

import android.content.Context;
import android.util.AttributeSet;

import com.lanririo.guimi.ui.fragments.BaseObserverScrollFragment;
import com.lanririo.guimi.ui.widget.extendableListView.PullToRefreshStaggeredListView;

/** A pull-to-refresh staggered grid that reports its scrolling to the fragment that follows it. */
public class ObservableStaggeredListView extends PullToRefreshStaggeredListView {

    private BaseObserverScrollFragment callbacks;

    public ObservableStaggeredListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(BaseObserverScrollFragment callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void offsetChildrenTopAndBottom(int offset) {
        super.offsetChildrenTopAndBottom(offset);
        if (callbacks != null) {
            // Sign is flipped so the report matches a scroll delta: children moved up by 10
            // (offset -10) report 10.
            callbacks.onScrollChanged(-offset);
        }
    }
}
