/*
 * Estimates GridView heights by creating each adapter item view and measuring it with no size
 * limit. One method sets the grid's layout height to the summed row heights, and the other returns
 * the height of two rows.
 */
package com.lanririo.guimi.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class GridViewUtil {


    /**
     * The same measurement with zero spacing between rows.
     */
    public static int measureGridHeight(GridView layout, BaseAdapter adapter, int columnNum) {
        return measureGridHeightWithSpacing(layout, adapter, columnNum, 0);
    }


    public static int measureGridHeightWithSpacing(GridView layout, BaseAdapter adapter, int columnNum, int spacing) {

        int height = 0;
        if (adapter != null) {
            int cellCount = adapter.getCount();
            for (int i = 0; i < cellCount; i++) {
                View genericView = adapter.getView(i, null, layout);
                if (genericView != null) {
                    // Only the first cell of each row is measured, so every row is taken to be as
                    // tall as its first cell; for example, 7 items in 3 columns measures items 0,
                    // 3 and 6. A columnNum of 0 throws ArithmeticException.
                    if (i % columnNum == 0) {
                        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural
                        // size.
                        genericView.measure(0, 0);
                        height += genericView.getMeasuredHeight();
                        height += spacing;
                    }
                }
            }
            // Reached only when an adapter is present, and the grid must already have
            // LayoutParams. The spacing added after the last row is taken off again.
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = height - spacing;
            layout.setLayoutParams(params);
            // Example: 3 rows of 100px with spacing 10 sums to 330, and 320 is set and returned; a
            // null adapter returns 0 and leaves the layout alone.
            height = params.height;
        }
        return height;
    }


    public static int measureTwoRowsHeight(GridView layout, BaseAdapter adapter, int columnNum, int spacing) {

        int height = 0;
        if (adapter != null) {
            View genericView = adapter.getView(0, null, layout);
            if (genericView != null) {
                genericView.measure(0, 0);
                // Only item 0 is measured, then doubled for two rows with one spacing between
                // them; for example, 80px with spacing 10 gives 170. A null adapter gives 0.
                height += (genericView.getMeasuredHeight() * 2);
                height = height + spacing;
            }
        }
        return height;
    }
}
