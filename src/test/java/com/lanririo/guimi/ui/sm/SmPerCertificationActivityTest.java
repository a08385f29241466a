/*
 * Checks the certification screen for a user logged in during setUp. The screen loads an image
 * from the backend. Its button starts the certification flow, and submitting that flow stores
 * status 1 both locally and on the server. On a later visit, the button and title show the status
 * the server holds. An isChecking extra sets the initial state before the status loads, and a
 * failed request hides the loading dialog.
 */
package com.lanririo.guimi.ui.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmPerCertificationActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void showsTheActivityImageAndStartsCertification() throws Exception {
        ActivityController<SmPerCertificationActivity> controller =
                Robolectric.buildActivity(SmPerCertificationActivity.class).setup();
        SmPerCertificationActivity activity = controller.get();
        XAADraweeView image = (XAADraweeView) activity.findViewById(R.id.active_view);
        // The image controller is set only after the screen's request returns, so the test waits
        // for it.
        Host.idleUntil(() -> image.getController() != null);
        // The image address is built from the backend's URL, so the image comes from that server.
        assertTrue(image.getController().toString().contains(backend.url() + "files/activity_certification.png"));
        Button button = (Button) activity.findViewById(R.id.certification_btn);
        assertEquals("立即认证", button.getText().toString());

        Host.click(button);
        assertTrue(activity.isFinishing());
        // Host.startNext builds the activity the tap just started. The tap also finishes the
        // current screen.
        SmStartCertificationActivity start = (SmStartCertificationActivity) Host.startNext();
        Host.click(start.findViewById(R.id.submit_certification_btn));
        Host.idleUntil(start::isFinishing);
        // The status goes to 1 in both places: in the local user and in the server's record.
        assertEquals(1, AccountHandler.getInstance().getLoginUser().getCertificteStatue());
        assertEquals(1, backend.user("13800000001").getInt("certificteStatue"));

        // Back on the screen, the status the server now holds is shown.
        SmPerCertificationActivity again = Robolectric.buildActivity(SmPerCertificationActivity.class).setup().get();
        Button checking = (Button) again.findViewById(R.id.certification_btn);
        assertEquals("审核中", checking.getText().toString());
        assertFalse(checking.isEnabled());
        assertEquals("审核中", again.getTitleBar().getTitleText().getText().toString());
    }

    @Test
    public void isCheckingExtraIsInjectedAndRefusedStatusOffersAnotherReview() throws Exception {
        Intent checking = new Intent(RuntimeEnvironment.getApplication(), SmPerCertificationActivity.class)
                .putExtra("isChecking", true);
        // Only create runs here. The button shows the extra's checking state before any status is
        // loaded.
        ActivityController<SmPerCertificationActivity> controller = Robolectric.buildActivity(SmPerCertificationActivity.class, checking).create();
        Button button = (Button) controller.get().findViewById(R.id.certification_btn);
        assertEquals("审核中", button.getText().toString());
        assertFalse(button.isEnabled());

        // A second user, whose status on the server is a refused review.
        Host.login("13800000002", "654321");
        // start and resume load the status, which replaces the state set by the extra and enables
        // the button again.
        controller.start().resume();
        assertEquals("重新审核", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals("审核失败", controller.get().getTitleBar().getTitleText().getText().toString());
    }

    @Test
    public void aFailedImageRequestHidesTheLoadingDialog() {
        // An expired session: the server refuses the request.
        AccountHandler.getInstance().login("expired", AccountHandler.getInstance().getLoginUser());
        Robolectric.buildActivity(SmPerCertificationActivity.class).setup();
        // Taken right after setup, this is the loading dialog opened for the image request.
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }
}
