/*
 * Checks the standard and together mode buttons, and the prompts shown when no toy is connected.
 * With a connected toy, tapping a mode writes its code, and tapping it again writes zero. With
 * none, the first tap asks the user to connect a bound toy, or offers the shop when none is bound.
 * Declining the shop leads to a simulation prompt that opens the simulation screen. The static
 * LoveEggStandrad.toastShown flag is cleared before each test and before each no-toy tap, because
 * a static value outlives a single activity.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.ui.ShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StandardModesTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // Static, so it keeps its value after an activity closes. It is cleared so the first
        // no-toy tap in a test starts from the unset state.
        LoveEggStandrad.toastShown = false;
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void aModeTappedWritesItsCodeAndTappedAgainWritesStop() {
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);

        View mode3 = activity.findViewById(R.id.btn_model_3);
        Host.click(mode3);
        // Mode 3 writes its own number, 0x03, with a zero second byte.
        assertArrayEquals(new byte[]{0x03, 0}, toy.written());
        Host.click(mode3);
        assertArrayEquals(new byte[]{0x00, 0}, toy.written());
    }

    @Test
    public void theTogetherModesWriteTheirCodes() {
        // This toy name is different from the one used for the standard modes.
        Toy toy = new Toy("XAIAIF-0001", "00:11:22:33:44:66").connect();
        // Nothing in the app shows these modes yet; a bare screen hosts them.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its buttons can be found right on the next
        // line. A plain commit would leave them missing until the looper ran.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InteractionMode()).commitNow();
        View mode6 = host.findViewById(R.id.btn_model_6);
        Host.click(mode6);
        // The first tap on mode 6 here writes 0x26.
        assertArrayEquals(new byte[]{0x26, 0}, toy.written());
        Host.click(mode6);
        assertArrayEquals(new byte[]{0x00, 0}, toy.written());
    }

    @Test
    public void withNoToyTheFirstTapOffersTheScanOrTheShopThenTheSimulation() {
        // A bound toy (realBind 1): connect it.
        assertEquals("设备未连接", tapModeWithNoToy());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertEquals(DeviceScanActivity.class.getName(), nextStarted());

        // None bound (realBind 0): the shop; declined, the simulation.
        Host.login("13800000002", "654321");
        // Cleared again so this tap gets the same first-tap prompt as the one above.
        LoveEggStandrad.toastShown = false;
        assertEquals("无设备", tapModeWithNoToy());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertEquals(ShopActivity.class.getName(), nextStarted());

        LoveEggStandrad.toastShown = false;
        tapModeWithNoToy();
        // Declining the shop prompt opens the simulation dialog straight away.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        Dialog simulation = ShadowDialog.getLatestDialog();
        assertEquals("模拟体验", ((TextView) simulation.findViewById(R.id.dialog_title)).getText().toString());
        Host.click(simulation.findViewById(R.id.dialog_confirm));
        assertEquals(ControlSimulationActivity.class.getName(), nextStarted());
    }

    /** Taps a standard mode on My toy with no toy connected; the dialog's title. */
    private static String tapModeWithNoToy() {
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        Host.click(activity.findViewById(R.id.btn_model_1));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    /**
     * Takes the intent off Robolectric's queue, so a second call returns the activity started
     * after it.
     */
    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
