/*
 * Checks the grid helpers that set column counts and compute grid heights from the adapter's cell
 * height. fitColumns gives one column per item up to a maximum and widens the grid to the screen.
 * The height helpers multiply rows by the 40 px cell height, with one spacing fewer than rows when
 * spacing is given. Only some of them write the result into the grid's layout params.
 */
package com.lanririo.guimi.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lanririo.guimi.ui.widget.MGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GridViewUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A grid of cells 40 px high, on screen. */
    private MGridView grid(int cells) {
        MGridView grid = new MGridView(activity);
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, Collections.nCopies(cells, "")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(activity);
                cell.setMinimumWidth(30);
                cell.setMinimumHeight(40);
                return cell;
            }
        });
        LinearLayout screen = new LinearLayout(activity);
        screen.addView(grid, new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(screen);
        return grid;
    }

    @Test
    public void fitColumnsTakesOneColumnPerItemUpToTheMaximumAcrossTheScreen() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        MGridView few = grid(2);
        GridViewUtils.fitColumns(few, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, few.getNumColumns());
        // The width comes out as the full screen width, not the 100 px slot the grid was added to.
        assertEquals(screenWidth, few.getWidth());

        MGridView many = grid(6);
        GridViewUtils.fitColumns(many, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Six items are capped at the maximum of 4 columns.
        assertEquals(4, many.getNumColumns());
    }

    @Test
    public void gridHeightIsTheSumOfItsRows() {
        MGridView grid = grid(5);
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) grid.getAdapter();
        // Five cells in two columns make three rows.
        assertEquals(120, GridViewUtil.measureGridHeight(grid, adapter, 2));
        assertEquals(120, grid.getLayoutParams().height);

        grid.setHorizontalSpacing(10);
        shadowOf(Looper.getMainLooper()).idle();
        // 3 rows x (40 + 10) minus the spacing that would follow the last row gives 140.
        assertEquals(3 * (40 + 10) - 10, GridViewUtil.measureGridHeightWithSpacing(grid, adapter, 2, 10));
        assertEquals(140, grid.getLayoutParams().height);
        assertEquals(2 * 40 + 10, GridViewUtil.measureTwoRowsHeight(grid, adapter, 2, 10));
        // measureTwoRowsHeight returns 2 x 40 + 10 = 90 but leaves the layout params height at
        // 140, so it does not write its result.
        assertEquals(140, grid.getLayoutParams().height);
    }
}
