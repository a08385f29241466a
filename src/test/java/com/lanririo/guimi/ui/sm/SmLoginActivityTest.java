/*
 * Checks the login screen against a backend started for the test. The tests cover when the login
 * button is enabled, a successful login that stores the user and token and opens the main screen,
 * a refused login that shows the server's message and stays on the screen, and the links to
 * password recovery and registration. Every test builds a new activity in setUp.
 */
package com.lanririo.guimi.ui.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.FindPwdByPhoneActivity;
import com.lanririo.guimi.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmLoginActivityTest {

    private BackendServer backend;
    private SmLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        activity = Robolectric.buildActivity(SmLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sets both fields and reads the button's state right away, so it relies on the screen
     * updating the button as the text changes.
     */
    private boolean enabledFor(String tel, String password) {
        ((EditText) activity.findViewById(R.id.tel_edit_txt)).setText(tel);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        return activity.findViewById(R.id.login_btn).isEnabled();
    }

    @Test
    public void loginButtonNeedsAPhoneAndA6To20CharacterPassword() {
        assertFalse(enabledFor("", ""));
        // "13800000001" is accepted but "12800000001" is not, and "1234567" (seven digits) is
        // accepted. So the phone rule depends on the leading digits, not on an eleven-digit
        // length.
        assertTrue(enabledFor("13800000001", "123456"));
        assertTrue(enabledFor("1234567", "12345678901234567890"));
        assertFalse(enabledFor("12800000001", "123456"));
        // Passwords with 5 or 21 characters are refused, while 6 and 20 characters are accepted,
        // so both bounds are inclusive.
        assertFalse(enabledFor("13800000001", "12345"));
        assertFalse(enabledFor("13800000001", "123456789012345678901"));
    }

    @Test
    public void loginHoldsTheSessionAndGoesHome() {
        enabledFor("13800000001", "123456");
        Host.click(activity.findViewById(R.id.login_btn));
        // The activity finishes only after the server's reply has been handled.
        Host.idleUntil(activity::isFinishing);

        // The user from the reply becomes the logged-in user. This phone's number is 1000001.
        assertEquals("1000001", AccountHandler.getInstance().getLoginUser().getAiaiNum());
        assertTrue(AccountHandler.getInstance().getAccessToken().length() > 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        enabledFor("13800000001", "999999");
        Host.click(activity.findViewById(R.id.login_btn));
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);

        // The toast shows the server's own message text.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused login leaves no logged-in user behind.
        assertEquals(null, AccountHandler.getInstance().getLoginUser());
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheirScreens() {
        Host.click(activity.findViewById(R.id.forget_password_text));
        assertEquals(FindPwdByPhoneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Host.click(activity.findViewById(R.id.register_txt));
        assertEquals(SmRegisterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
