/*
 * Shared base for the login and register screens: a setter for the header tip and the jump to the
 * main screen.
 */
package com.lanririo.guimi.ui.sm;

import android.content.Intent;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.BaseActivity;
import com.lanririo.guimi.ui.MainActivity;

/** The login and register screens: a header tip, and the way home once signed in. */
public class SmBaseLoginAndRegisterActivity extends BaseActivity {

    public void setTip(String tip) {
        ((TextView) findViewById(R.id.sm_tip_txt)).setText(tip);
    }

    public void toMainActivity() {
        // The new-task and clear-task flags empty the back stack, so Back cannot return to login
        // or register.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
