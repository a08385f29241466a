/*
 * Checks that a NoDoubleClickListener passes on only the first of two back-to-back clicks on a
 * button shown in a bare activity. The counter is a one-element array so the anonymous listener
 * can change it.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lanririo.guimi.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoDoubleClickListenerTest {

    @Test
    public void aSecondClickWithinASecondIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        activity.setContentView(button);
        int[] clicks = {0};
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        });

        // The second click comes straight after the first, inside the window in which the listener
        // drops clicks.
        Host.click(button);
        Host.click(button);
        assertEquals(1, clicks[0]);
    }
}
