/*
 * Covers the toy screen, whose title-bar right button depends on the connection. Without a toy the
 * button starts the scan screen; with a connected toy it closes the GATT link. The right icon and
 * the login user's status follow each change, and the bottom button opens the control simulation.
 * Screens opened through Screens.open are closed in tearDown before the backend stops.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyJoyActivityTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void theRightButtonScansOrDisconnectsAndItsIconFollowsTheToy() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyJoyActivity.class);
        MyJoyActivity activity = Screens.open(MyJoyActivity.class, intent);
        assertEquals("我的玩具", activity.getTitleBar().getTitleText().getText().toString());
        // Before any toy connects, the off icon shows.
        assertEquals(R.drawable.ic_state_off_selector, icon(activity));

        Host.click(activity.getTitleBar().getRightButton());
        assertEquals(DeviceScanActivity.class.getName(), nextStarted());

        // connect brings the toy straight to the connected state without going through the scan
        // screen started above.
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        assertEquals(R.drawable.ic_state_on_selector, icon(activity));
        assertEquals(3, AccountHandler.getInstance().getLoginUser().getUserStatus());

        // The second tap, now with a toy connected, closes its GATT and resets both the icon and
        // the status to 2.
        Host.click(activity.getTitleBar().getRightButton());
        assertTrue(shadowOf(toy.gatt).isClosed());
        assertEquals(R.drawable.ic_state_off_selector, icon(activity));
        assertEquals(2, AccountHandler.getInstance().getLoginUser().getUserStatus());

        Host.click(activity.findViewById(R.id.button));
        assertEquals(ControlSimulationActivity.class.getName(), nextStarted());
    }

    /**
     * Reads the resource id the right icon's drawable was made from, so icons are compared by
     * resource.
     */
    private static int icon(MyJoyActivity activity) {
        return shadowOf(activity.getTitleBar().getRightIcon().getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the class name of the next activity the application started; each call consumes one
     * started intent.
     */
    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
