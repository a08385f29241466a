/*
 * Checks the radar on/off switch on the settings screen against the server's answer. The single
 * test starts the backend itself, and tearDown stops it. Each click waits until the request is
 * done, which shows as the progress dialog no longer showing, then compares the CheckBox, the
 * login user kept by AccountHandler and the record on the backend.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RadarSettingsActivityTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theSwitchFollowsTheServer() throws Exception {
        backend = Host.startBackend();
        // 阿木 may use the radar without a toy.
        backend.user("13800000002").put("vipPermission", 64);
        Host.login("13800000002", "654321");
        RadarSettingsActivity activity = Robolectric.buildActivity(RadarSettingsActivity.class).setup().get();
        CheckBox radarSwitch = (CheckBox) activity.findViewById(R.id.radar_switch);
        assertFalse(radarSwitch.isChecked());

        Host.click(radarSwitch);
        // Waiting for the progress dialog to close as well as the check makes sure the reply has
        // been stored before the local and backend values are read.
        Host.idleUntil(() -> radarSwitch.isChecked() && !activity.progressDialog.isShowing());
        assertTrue(AccountHandler.getInstance().getLoginUser().isRadarOpen());
        assertEquals(1, backend.user("13800000002").getInt("radarSwitch"));

        Host.click(radarSwitch);
        Host.idleUntil(() -> !radarSwitch.isChecked());
        assertFalse(AccountHandler.getInstance().getLoginUser().isRadarOpen());
        // Switching off writes 0 to the backend record, just as switching on wrote 1.
        assertEquals(0, backend.user("13800000002").getInt("radarSwitch"));

        // 小蓝's phone knows no toy of hers: the server keeps her radar off.
        Host.login("13800000001", "123456");
        RadarSettingsActivity hers = Robolectric.buildActivity(RadarSettingsActivity.class).setup().get();
        CheckBox herSwitch = (CheckBox) hers.findViewById(R.id.radar_switch);
        Host.click(herSwitch);
        // Requiring that the progress dialog was shown proves the request was really sent before
        // the refusal left the switch unchecked.
        Host.idleUntil(() -> ShadowDialog.getShownDialogs().contains(hers.progressDialog) && !hers.progressDialog.isShowing());
        assertFalse(herSwitch.isChecked());
        assertFalse(AccountHandler.getInstance().getLoginUser().isRadarOpen());
    }
}
