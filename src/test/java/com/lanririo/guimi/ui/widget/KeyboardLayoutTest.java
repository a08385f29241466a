/*
 * Checks that the keyboard layout reports to its listener when its height changes the way a window
 * does under adjustResize. The layout starts at 800 px, shrinks to 500 and grows back. The
 * listener is set before the content view is attached, so the codes from every layout pass land in
 * one list in order.
 */
package com.lanririo.guimi.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutTest {

    @Test
    public void reportsTheKeyboardShownAndHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardLayout layout = new KeyboardLayout(activity);
        List<Integer> states = new ArrayList<>();
        layout.setOnKeyBoardChangeListener(states::add);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 800);
        activity.setContentView(layout, params);
        shadowOf(Looper.getMainLooper()).idle();

        // The window shrinks above the keyboard (adjustResize), then grows back.
        resize(layout, params, 500);
        resize(layout, params, 800);
        // In this sequence there is one code per step: the first layout at 800, the shrink to 500,
        // and the return to 800.
        assertEquals(List.of(-1, -3, -2), states);
    }

    /**
     * Reuses the same params object; setLayoutParams requests a new layout, and idling the main
     * looper runs it so the listener has fired before the caller continues.
     */
    private static void resize(KeyboardLayout layout, FrameLayout.LayoutParams params, int height) {
        params.height = height;
        layout.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
