/*
 * Checks the radar tab, the fourth main tab, for several kinds of user. It covers the one-time tip
 * for a user whose vipPermission is set, the switch-on request to the server, the broadcast that
 * follows, and the dialogs offered when a toy is bound but not connected or no toy exists. It also
 * checks that the two pulse rings stop animating while the activity is paused. Every test starts a
 * backend and pauses Frames first, so animation time moves only when a test idles the looper or
 * calls Frames.idleUntil.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Frames;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.RadarActivity;
import com.lanririo.guimi.ui.RadarMoodListActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RadarEnterFragmentTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // Paused before any activity is built, so no frame drawn during setup moves the clock.
        Frames.pause();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in and opens the radar tab. */
    private MainActivity openRadarTab(String phone, String password) {
        Host.login(phone, password);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tabs);
        Host.click(tabs.getChildAt(3));
        Frames.idleUntil(() -> true);
        return activity;
    }

    /**
     * Robolectric removes the intent it returns from its queue and returns null when nothing was
     * started, so each call sees only activities started since the last one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps play and confirms the dialog it shows; returns the dialog's title. */
    private static String playAndConfirm(MainActivity activity) {
        Host.click(activity.findViewById(R.id.play));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
        Host.click(dialog.findViewById(R.id.dialog_confirm));
        return title;
    }

    @Test
    public void aVipHostSeesTheTipOnceThenTheServerSwitchesTheRadarOn() throws Exception {
        // Sets vipPermission on the server's record before login (4096 | 64 is 4160), so the login
        // reply carries it.
        backend.user("13800000002").put("vipPermission", 4096 | 64);
        MainActivity activity = openRadarTab("13800000002", "654321");
        String screen = Host.screenText(activity);
        assertTrue(screen, screen.startsWith("雷达\n马上约：自动匹配远程约跳\n开启时段：20:00-00:00 \n直接聊：一大波真实用户等你来撩\n开始约跳\n约会心情\n"));

        assertEquals("约跳提示", playAndConfirm(activity));
        // Confirming the tip starts no screen. The tip takes the place of the first play action.
        assertNull(next());

        // The second tap goes to the server, shown by the loading dialog.
        Host.click(activity.findViewById(R.id.play));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits for both events: the dialog is dismissed, and the local user record reports the
        // radar as open.
        Frames.idleUntil(() -> !loading.isShowing() && AccountHandler.getInstance().getLoginUser().isRadarOpen());
        assertEquals(RadarActivity.class.getName(), next().getComponent().getClassName());
        // The server's record now holds radarSwitch = 1, so the request reached it and not only
        // local state.
        assertEquals(1, backend.user("13800000002").getInt("radarSwitch"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, because earlier ones may come from setting up the
        // activity.
        assertEquals("com.lanririo.guimi.stoploveself", broadcasts.get(broadcasts.size() - 1).getAction());

        Host.click(activity.findViewById(R.id.mood));
        assertEquals(RadarMoodListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aBoundToyMustBeConnectedAndKnownToTheServer() throws Exception {
        // The key is the user's number (1000001 for this phone) followed by the first-enter
        // suffix. Set to 1, it marks the tip as already seen, so the first play tap goes straight
        // to the device checks.
        PrefUtils.putInt("1000001key_first_enter_radar", 1);
        // 小蓝 has a toy bound but not connected: connect it.
        MainActivity activity = openRadarTab("13800000001", "123456");
        assertEquals("设备未连接", playAndConfirm(activity));
        assertEquals(DeviceScanActivity.class.getName(), next().getComponent().getClassName());

        // Connected, but the phone knows no toy address: the server refuses and says why.
        AccountHandler.getInstance().getLoginUser().setUserStatus(3);
        Host.click(activity.findViewById(R.id.play));
        // Waits for a ComDialog, because the server's refusal arrives after the request. A dialog
        // shown before it would not match.
        Frames.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ComDialog);
        assertEquals("请先连接您的设备", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertNull(next());
        // optInt gives 0 when the field is absent, so this holds whether the server never wrote
        // radarSwitch or wrote 0.
        assertEquals(0, backend.user("13800000001").optInt("radarSwitch"));
    }

    @Test
    public void withoutAToyThePlayButtonOffersTheShop() throws Exception {
        // Same first-enter key scheme, for user 1000002, so the tip does not come first.
        PrefUtils.putInt("1000002key_first_enter_radar", 1);
        MainActivity activity = openRadarTab("13800000002", "654321");
        assertEquals("您还没有绑定设备", playAndConfirm(activity));
        assertEquals(ShopActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void thePulseRestsWhileThePageIsPausedAndComesBack() {
        Host.login("13800000002", "654321");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.click(((ViewGroup) controller.get().findViewById(R.id.main_tabs)).getChildAt(3));
        View ring1 = controller.get().findViewById(R.id.fre_img_bg_1);
        View ring2 = controller.get().findViewById(R.id.fre_img_bg_2);
        // Paused before the second ring's delayed start, then while both rings pulse.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ring2.getAnimation());
        controller.resume();
        // After the resume, the second ring's animation is waited on until it has really started,
        // so the next pause hits both rings while they pulse.
        Frames.idleUntil(() -> ring2.getAnimation() != null && ring2.getAnimation().hasStarted());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A pause must clear both rings' animations, not only stop them.
        assertNull(ring1.getAnimation());
        assertNull(ring2.getAnimation());
        controller.resume();
        // Resume restarts the first ring at once, with no idling in between.
        assertTrue(ring1.getAnimation() != null);
    }
}
