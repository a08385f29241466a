/*
 * Checks that another user's profile screen shows the remark kept for that user. It also checks
 * that the remark row opens the profile editor with type 11 and the same user. The remarks are
 * fetched by the home screen, so that screen is built first, and the test waits until the remark
 * manager answers with the stored remark. A second test starts the screen without a user and
 * expects it to finish.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OtherMoreActivityTest {

    @Test
    public void showsTheRemarkNameAndOpensItsEditor() throws Exception {
        BackendServer backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // The logged-in home fetches the remark names.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait ends once the manager returns the remark for this id instead of any other
        // answer.
        Host.idleUntil(() -> "木头".equals(NicknameRemarkManager.getInstance().getRemarkName("1000002", "阿木")));
        // A user with only the id and the nickname is enough to build the screen's intent.
        Userinfo user = new Gson().fromJson("{\"aiaiNum\":\"1000002\",\"nickName\":\"阿木\"}", Userinfo.class);
        OtherMoreActivity activity = Robolectric.buildActivity(OtherMoreActivity.class,
                OtherMoreActivity.buildIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        assertEquals("木头", ((TextView) activity.findViewById(R.id.viic_msg)).getText().toString());

        Host.click(activity.findViewById(R.id.aom_view_remark));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        // Type 11 is what the remark row asks the editor for; 0 as the default exposes a missing
        // extra.
        assertEquals(11, edit.getIntExtra("type", 0));
        assertEquals("1000002", ((Userinfo) edit.getParcelableExtra("user")).getAiaiNum());
        backend.stop();
    }

    @Test
    public void withoutAUserItCloses() {
        // As on a device, a screen finished in onCreate is not resumed.
        assertTrue(Robolectric.buildActivity(OtherMoreActivity.class).create().get().isFinishing());
    }
}
