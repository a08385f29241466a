/*
 * Drives a PullToRrefreshGridViewNew in a bare activity with raw touch events. The grid holds 40
 * items in two columns, and each of its two listeners sets a flag. The header is found through its
 * tips text, and its top padding when closed is kept to compare against. The gestures check that a
 * cancelled pull closes the header, that a short pull does not refresh, and that a long pull
 * refreshes until onRefreshComplete. A long drag upward must report the last item.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanririo.guimi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRrefreshGridViewNewTest {

    private PullToRrefreshGridViewNew grid;
    /**
     * One timestamp serves every event, as both its down time and its event time.
     */
    private final long now = SystemClock.uptimeMillis();

    private void touch(int action, int y) {
        // Only y changes between events; idling the main looper after each one runs any posted
        // header or scroll work before the next event.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingPastTheHeaderRefreshesAndTheEndIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new PullToRrefreshGridViewNew(activity);
        grid.setNumColumns(2);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            items.add("item " + i);
        }
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(grid);
        boolean[] refreshed = {false};
        boolean[] lastVisible = {false};
        grid.setOnRefreshListener(() -> refreshed[0] = true);
        grid.setOnLastItemVisibleListener(() -> lastVisible[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        TextView tips = (TextView) grid.findViewById(R.id.head_tipsTextView);
        // The tips view sits two levels inside the header, and the header's top padding is what
        // opens and closes it.
        View header = (View) tips.getParent().getParent();
        int hidden = header.getPaddingTop();

        // A pull that the parent cancels closes the header; the next gesture starts afresh.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_CANCEL, 100);
        assertEquals(hidden, header.getPaddingTop());
        // A fresh down at 500 and a 30-pixel pull show the pull prompt, so the cancelled gesture
        // left nothing behind.
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_MOVE, 530);
        assertEquals("下拉刷新", tips.getText().toString());
        touch(MotionEvent.ACTION_UP, 530);

        // A release before the pull passes the header's height does nothing.
        touch(MotionEvent.ACTION_DOWN, 10);
        // A 30-pixel pull stays below the header's height, so the tip remains the pull prompt and
        // the release does not refresh.
        touch(MotionEvent.ACTION_MOVE, 40);
        assertEquals("下拉刷新", tips.getText().toString());
        touch(MotionEvent.ACTION_UP, 40);
        assertFalse(refreshed[0]);

        touch(MotionEvent.ACTION_DOWN, 10);
        // The first move starts the pull; the jump to 1000 passes the header's height and switches
        // to the release prompt.
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 1000);
        assertEquals("松开刷新", tips.getText().toString());
        touch(MotionEvent.ACTION_UP, 1000);
        assertTrue(refreshed[0]);
        assertEquals("正在刷新…", tips.getText().toString());
        // The refresh ends: the header closes and a pull refreshes again.
        grid.onRefreshComplete();
        assertEquals(hidden, header.getPaddingTop());
        refreshed[0] = false;
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 1000);
        touch(MotionEvent.ACTION_UP, 1000);
        assertTrue(refreshed[0]);

        // A drag up to the end: when the grid stops, the last item is reported.
        touch(MotionEvent.ACTION_DOWN, 400);
        // Moves in 10-pixel steps from 390 down to -3990, 439 moves in all, enough to drag the 20
        // rows of two columns to their end.
        for (int y = 390; y > -4000; y -= 10) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        // Lifting the finger lets the grid come to rest, and only then is the last item reported.
        touch(MotionEvent.ACTION_UP, -4000);
        assertTrue(lastVisible[0]);
    }
}
