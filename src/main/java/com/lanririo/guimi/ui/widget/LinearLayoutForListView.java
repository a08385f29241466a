/*
 * Wraps its content in a ScrollView that holds a vertical LinearLayout, both built right after XML
 * inflation. Callers add rows to getContentLayout(). When this view's height shrinks, it scrolls
 * to the bottom so the last rows stay in sight.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 *  滚动容器
 */
public class LinearLayoutForListView extends LinearLayout {
    private Context context;
    private ScrollView scrollView;
    private LinearLayout contentLayout;

    private View.OnClickListener clickListener = null;

    private int unusedCount = 0;

    public LinearLayoutForListView(Context context) {
        super(context);
        this.context = context;
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    /**
     * 初始化
     */
    void init() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new LinearLayout(context);
        scrollView = new ScrollView(context);
        contentLayout.setLayoutParams(params);
        scrollView.setLayoutParams(params);

        scrollView.setScrollbarFadingEnabled(false);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);

        // The scroll view is added after any children declared in XML.
        this.addView(scrollView);
    }

    /** The vertical layout inside the scroll area, which holds the rows. */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void onScrollToBottom() {
        // Posting delays the scroll until after the pending layout pass, so fullScroll sees the
        // new content height.
        post(scrollToBottomTask);
    }

    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // oldh > 0 skips the first sizing, and only shrinking triggers the scroll. For example,
        // going from 1000 to 600 scrolls; going from 600 to 1000 does not.
        if (oldh > 0 && h < oldh) {
            onScrollToBottom();
        }
    }

}
