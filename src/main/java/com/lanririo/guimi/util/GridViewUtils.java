/*
 * Sets a grid's column count from the number of adapter items, up to maxColumns, and sets its
 * width to the display width. The summed item widths for each column count are kept in a static
 * cache shared by every grid.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.ui.widget.MGridView;

public final class GridViewUtils {

    /**
     * 根据GridAdapter的数据量自动设置列数.
     */
    public static void fitColumns(MGridView gridView, int maxColumns) {

        int size = gridView.getAdapter().getCount();
        if (size > 0) {
            int columns;
            // With 0 < size < maxColumns, size % maxColumns equals size; for example, 2 items with
            // max 4 gives 2 columns, and 6 items gives 4.
            if (size < maxColumns) {
                columns = size % maxColumns;
            } else {
                columns = maxColumns;
            }
            gridView.setNumColumns(columns);

            // SparseIntArray.get returns 0 for a missing key, so 0 means that column count has not
            // been measured yet.
            int width = columnWidthCache.get(columns);
            if (width == 0) {
                int count = size;
                if (size > maxColumns) {
                    count = maxColumns;
                }
                width = 0;
                // Sums the unconstrained measured widths of the first count items, with count
                // capped at maxColumns.
                for (int i = 0; i < count; i++) {
                    View view = gridView.getAdapter().getView(i, null, gridView);
                    view.measure(0, 0);
                    width += view.getMeasuredWidth();
                }
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // The width always becomes the full default display width, whatever the column count.
            params.width = ((WindowManager) GuimiApplication.getInstance().getApplicationContext().getSystemService
                    (Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            gridView.setLayoutParams(params);

            // An entry is stored only the first time for each column count; later calls keep the
            // first measured width.
            if (columnWidthCache.get(columns) == 0) {
                columnWidthCache.append(columns, width);
            }

        }
    }

    /**
     * Static, so it lives for the whole process and is keyed only by column count, not by grid or
     * adapter.
     */
    static SparseIntArray columnWidthCache = new SparseIntArray();

}
