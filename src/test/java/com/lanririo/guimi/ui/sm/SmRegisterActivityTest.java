/*
 * Drives registration end to end under Robolectric against a local backend server. The test opens
 * registration from the login screen and first submits a five-digit phone, which must be rejected
 * with a toast and never reach the backend. It then submits a valid number and checks that the new
 * account is logged in and that two screens were started. The server is started inside the test
 * and stopped in tearDown, so the field must be set before anything else can fail.
 */
package com.lanririo.guimi.ui.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmRegisterActivityTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        // Stops the server the test started, so the next test can start its own.
        backend.stop();
    }

    @Test
    public void registerFromLoginThenCompleteTheProfile() throws Exception {
        backend = Host.startBackend();
        SmLoginActivity login = org.robolectric.Robolectric.buildActivity(SmLoginActivity.class).setup().get();
        Host.click(login.findViewById(R.id.register_txt));
        SmRegisterActivity register = (SmRegisterActivity) Host.startNext();

        // A phone that login would refuse is refused here too.
        ((EditText) register.findViewById(R.id.tel_edit_txt)).setText("12345");
        ((EditText) register.findViewById(R.id.password_edit_text)).setText("abcdef");
        Host.click(register.findViewById(R.id.register_btn));
        // The toast is awaited with idleUntil rather than read straight after the click, since the
        // click alone need not have produced it yet.
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码格式不正确", ShadowToast.getTextOfLatestToast());
        // Null proves that validation stopped the request before any account was created.
        assertNull(backend.user("12345"));

        ((EditText) register.findViewById(R.id.tel_edit_txt)).setText("13900000009");
        Host.click(register.findViewById(R.id.register_btn));
        // The register screen finishing marks a successful submit, and the checks below depend on
        // it.
        Host.idleUntil(register::isFinishing);

        // The user held by AccountHandler must carry the same aiaiNum that the backend stored for
        // the new phone.
        assertEquals(backend.user("13900000009").getString("aiaiNum"), AccountHandler.getInstance().getLoginUser().getAiaiNum());
        // Home first, and the profile to complete above it.
        assertTrue(Host.startNext() instanceof SmPerfectInformationActivity);
        // startNext has already taken the profile intent, so the intent left to read names
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
