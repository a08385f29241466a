/*
 * Checks that the loading dialog shows the title it was built with and that updateTitle replaces
 * it. An empty string passed to updateTitle leaves the last title in place. A null title at
 * construction leaves the loading text from the layout showing.
 */
package com.lanririo.guimi.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lanririo.guimi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reads the shown title; it must run after show(), when the dialog's views exist.
     */
    private static String title(LoadingDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void showsItsTitleAndUpdateTitleChangesIt() {
        LoadingDialog dialog = new LoadingDialog(activity, "正在开启雷达...");
        dialog.show();
        assertEquals("正在开启雷达...", title(dialog));

        dialog.updateTitle("已找到3人");
        assertEquals("已找到3人", title(dialog));
        dialog.updateTitle("");
        // The empty update is ignored, and the earlier title stays.
        assertEquals("已找到3人", title(dialog));
    }

    @Test
    public void withoutATitleTheLayoutsTextShows() {
        LoadingDialog dialog = new LoadingDialog(activity, null);
        dialog.show();
        // With no title given, the text is the loading string from resources.
        assertEquals(activity.getString(R.string.loading), title(dialog));
    }
}
