/*
 * Checks that the list-like layout holds rows in a scroll view and jumps to the bottom when its
 * own height shrinks. Twenty rows of 50 px are added through getContentLayout after
 * onFinishInflate has been called by hand. The content is 1000 px tall, so it fits in 1200 px but
 * overflows 600 px.
 */
package com.lanririo.guimi.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinearLayoutForListViewTest {

    @Test
    public void holdsRowsAndScrollsToTheBottomWhenItShrinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayoutForListView view = new LinearLayoutForListView(activity);
        // What LayoutInflater does once it has read the view from a layout.
        view.onFinishInflate();
        for (int i = 0; i < 20; i++) {
            TextView row = new TextView(activity);
            row.setText("消息 " + i);
            // Rows go into the content layout, not into the view itself, whose first child is read
            // as a ScrollView below.
            view.getContentLayout().addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1200);
        activity.setContentView(view, params);
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView scrollView = (ScrollView) view.getChildAt(0);
        // 1000 px of rows fit in 1200 px, so there is nothing to scroll.
        assertEquals(0, scrollView.getScrollY());

        params.height = 600;
        view.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
        // Shrinking to 600 px scrolls to the bottom: 1000 px of rows minus a 600 px viewport
        // leaves a scrollY of 400.
        assertEquals(20 * 50 - 600, scrollView.getScrollY());
    }
}
