/*
 * Intercepts downward drags from its content once they pass the touch slop and the handler reports
 * the content at its top, then shows the header with text that depends on the pull distance. A
 * release past refreshDistance marks refreshing and calls the handler's onRefreshBegin; a shorter
 * release hides the header. No new pull is intercepted while a refresh runs. Only the header's
 * text and visibility change; the content is not moved.
 */
package com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * Pull-to-refresh around one content view: pulling the content down past the header's height,
 * when the handler allows it, starts a refresh that lasts until {@link #refreshComplete()}.
 */
public class PtrFrameLayout extends FrameLayout {

    private final TextView header;
    private final int touchSlop;
    /**
     * 53 dp converted to pixels; at density 2 that is 106.
     */
    private final int refreshDistance;
    private PtrHandler handler;
    private boolean refreshing;
    /**
     * Y of the last down event; pull distances are measured from it.
     */
    private float downY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = (TextView) LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
        // Added in the constructor, before any children from a layout, so the content declared in
        // XML ends up as the last child.
        addView(header);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (53 * getResources().getDisplayMetrics().density);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /** The view that is pulled: the last child. */
    protected View getContentView() {
        return getChildAt(getChildCount() - 1);
    }

    private float pulled(MotionEvent ev) {
        return ev.getY() - downY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // The gesture is taken from the child only on a move, with no refresh running, a handler
        // set, a downward pull of more than the slop, and the content at its top.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && handler != null
                && pulled(ev) > touchSlop && handler.checkCanDoRefresh(this, getContentView(), header);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(VISIBLE);
                // Example at density 2: a pull of 120 px shows the release text, and a pull of 80
                // px shows the pull-down text.
                header.setText(pulled(ev) > refreshDistance ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down);
                return true;
            case MotionEvent.ACTION_UP:
                // Uses the same threshold as the text, so the text shown at release tells whether
                // a refresh starts.
                if (pulled(ev) > refreshDistance) {
                    refreshing = true;
                    header.setText(R.string.cube_ptr_refreshing);
                    handler.onRefreshBegin(this);
                } else {
                    header.setVisibility(GONE);
                }
                return true;
            default:
                // Claims every other event too, so the rest of the gesture keeps arriving here
                // until it ends.
                return true;
        }
    }

    public void refreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }
}
