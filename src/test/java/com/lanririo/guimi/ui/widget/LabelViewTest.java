/*
 * Checks how the label view lays out labels from its adapter and handles selection. One label is
 * measured first, and its natural size sets both the container width and every expected position.
 * Labels must wrap two to a row, tapping selects one label at a time, tapping the selected label
 * clears it, and a new adapter replaces the children.
 */
package com.lanririo.guimi.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.ui.widget.adapter.LabelViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LabelViewTest {

    @Test
    public void labelsFlowIntoRowsAndTheTappedOneIsSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelViewAdapter adapter = new LabelViewAdapter(activity, Arrays.asList("温柔", "体贴", "幽默", "准时"));
        View probe = adapter.getView(0, null, null);
        // measure(0, 0) passes two UNSPECIFIED specs, which gives the label's natural size.
        probe.measure(0, 0);
        int width = probe.getMeasuredWidth();
        int height = probe.getMeasuredHeight();
        // The labels sit 40 px from the screen's left edge, in room for two and a half labels.
        LinearLayout screen = new LinearLayout(activity);
        screen.setPadding(40, 0, 0, 0);
        LabelView labelView = new LabelView(activity);
        // width * 5 / 2 fits two labels per row but not three. With a 60 px label the row is 150
        // px, so four labels wrap into two rows.
        screen.addView(labelView, new LinearLayout.LayoutParams(width * 5 / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(screen);
        // The adapter is set after the view is attached, and the idle below runs the layout that
        // places the children.
        labelView.setmAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // The screen's 40 px left padding puts the label view at x = 40.
        assertEquals(40, labelView.getLeft());
        assertEquals(2 * height, labelView.getHeight());
        // Child positions are relative to the label view, so the padding does not appear here:
        // labels 0 and 1 sit on row 0, and labels 2 and 3 one label height lower.
        int[][] places = {{0, 0}, {width, 0}, {0, height}, {width, height}};
        for (int i = 0; i < 4; i++) {
            assertEquals("label " + i, places[i][0], labelView.getChildAt(i).getLeft());
            assertEquals("label " + i, places[i][1], labelView.getChildAt(i).getTop());
        }

        assertNull(labelView.getSelectedLabelString());
        Host.click(labelView.getChildAt(1));
        assertEquals("体贴", labelView.getSelectedLabelString());
        Host.click(labelView.getChildAt(3));
        assertEquals("准时", labelView.getSelectedLabelString());
        // Only one label is selected at a time, so choosing label 3 cleared label 1.
        assertEquals(false, labelView.getChildAt(1).isSelected());
        Host.click(labelView.getChildAt(3));
        // Tapping the selected label again leaves nothing selected.
        assertNull(labelView.getSelectedLabelString());

        labelView.setAdapterForDIDIComment(new LabelViewAdapter(activity, Arrays.asList("很棒", "一般")));
        // The two new labels replace the four old ones, and selection still works on the new
        // children.
        assertEquals(2, labelView.getChildCount());
        assertEquals("很棒", ((TextView) labelView.getChildAt(0)).getText().toString());
        Host.click(labelView.getChildAt(1));
        assertEquals("一般", labelView.getSelectedLabelString());
    }
}
