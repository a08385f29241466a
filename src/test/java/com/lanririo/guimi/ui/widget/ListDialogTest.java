/*
 * Checks that the list dialog's builder wires its texts and callbacks into the dialog's views. A
 * row tap and OK reach their callbacks in the order they happen and leave the dialog open. Cancel
 * runs its callback and closes the dialog. A dialog built without a title or OK text hides those
 * views.
 */
package com.lanririo.guimi.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity to host
     * its dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rowTapAndOkReachTheirListenersAndCancelCloses() {
        List<String> calls = new ArrayList<>();
        // A one-element array lets the lambda set a flag from inside the callback.
        boolean[] cancelled = {false};
        ListDialog dialog = new ListDialog.Builder()
                .title("举报原因")
                .list(new String[]{"广告", "色情", "骚扰"})
                .ok("确定").cancel("取消")
                .okCallback(d -> calls.add("ok"))
                .listClickCallback((d, itemView, position) ->
                        calls.add(position + ":" + ((TextView) itemView.findViewById(R.id.text)).getText()))
                .cancelCallback(d -> cancelled[0] = true)
                .build(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("举报原因", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // performItemClick returns true only when a click listener on the list handled the tap.
        assertTrue(shadowOf(list).performItemClick(2));
        Host.click(dialog.findViewById(R.id.ok));
        assertEquals(List.of("2:骚扰", "ok"), calls);
        // Neither the row tap nor OK dismisses the dialog.
        assertTrue(dialog.isShowing());

        Host.click(dialog.findViewById(R.id.cancel));
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingTitleAndOkAreHidden() {
        ListDialog dialog = new ListDialog.Builder().list(new String[]{"拍照"}).cancel("取消").build(activity);
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ok).getVisibility());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        // The list adapter holds exactly the one item passed to list().
        assertSame(1, ((ListView) dialog.findViewById(R.id.list)).getAdapter().getCount());
    }
}
