/*
 * Tests the mode tabs inside MyJoyActivity: which mode fragment is shown, its label, the layout of
 * the switch bar and the bytes written to a connected toy. Screens opens activities and closes
 * them all in tearDown, and Toy connects a toy by name and address, exposing what was written
 * through written(). shownMode walks from the activity's first fragment through two child fragment
 * managers and allows at most one visible mode fragment. label idles the main looper before
 * reading the mode text.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MakeLoveSelfFragmentTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Screens are closed before the backend stops.
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void theTabFollowsTheLastToyAndTheUserStatus() {
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        // The tag and the label are joined in one string, so a mismatch shows both.
        assertEquals("td_standrad 标准模式", shownMode(activity) + " " + label(activity));
        // The switch goes on to music, its label with it (then to touch: TouchModeTest).
        Host.click(activity.findViewById(R.id.fms_layout_switch));
        assertEquals("td_music 音乐模式", shownMode(activity) + " " + label(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fms_layout_switch_all).getVisibility());
        // While the switch bar shows, the mode container sits 30 dp lower, converted to pixels for
        // the test device.
        assertEquals(Tools.dip2px(activity, 30), topMargin(activity));

        // An XAIAIF toy has only its own standard modes.
        Toy toy = new Toy("XAIAIF-0001", "00:11:22:33:44:66").connect();
        activity = Screens.open(MyJoyActivity.class);
        assertEquals("fjb", shownMode(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fms_layout_switch_all).getVisibility());
        // For this toy, the switch bar is gone and the margin drops to 0.
        assertEquals(0, topMargin(activity));
        Host.click(activity.findViewById(R.id.btn_model_2));
        assertArrayEquals(new byte[]{0x12, 0}, toy.written());
    }

    @Test
    public void aConnectUpdatesTheModesAndTheStopBroadcastStopsThem() {
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        assertEquals("td_standrad", shownMode(activity));
        // Connecting while a mode fragment is shown makes that fragment write to the new toy at
        // once.
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        // The shown mode fragment tells the new toy to stop.
        assertArrayEquals(new byte[]{0x00, 0}, toy.written());

        View mode1 = activity.findViewById(R.id.btn_model_1);
        Host.click(mode1);
        assertArrayEquals(new byte[]{0x01, 0}, toy.written());
        // The broadcast is delivered through the main looper, so the effect is waited for, not
        // asserted at once.
        activity.sendBroadcast(new Intent("com.lanririo.guimi.stoploveself"));
        // Waits until the first written byte is back to 0.
        Host.idleUntil(() -> toy.written()[0] == 0);
        // Stopped: the next tap starts the mode again.
        Host.click(mode1);
        assertArrayEquals(new byte[]{0x01, 0}, toy.written());
    }

    private static String shownMode(MyJoyActivity activity) {
        // Takes get(0) at both levels: the first fragment in each manager must be the one that
        // holds the modes.
        MakeLoveSelfFragment self = (MakeLoveSelfFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        String shown = null;
        for (Fragment mode : self.getChildFragmentManager().getFragments()) {
            if (!mode.isHidden()) {
                // Fails if two mode fragments are visible at once; returns null if none is.
                assertTrue(shown == null);
                shown = mode.getTag();
            }
        }
        return shown;
    }

    /** The mode label, once the switch's pulse has ended. */
    static String label(android.app.Activity activity) {
        // 500 ms of looper time lets any delayed label update run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ((TextView) activity.findViewById(R.id.fms_tv_mode)).getText().toString();
    }

    private static int topMargin(MyJoyActivity activity) {
        // The cast needs the container's parent to be a RelativeLayout.
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.fragment_container).getLayoutParams()).topMargin;
    }
}
