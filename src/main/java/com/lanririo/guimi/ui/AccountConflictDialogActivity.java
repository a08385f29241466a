/*
 * Ends the local login and shows a one-button dialog. onCreate logs out of the EMClient chat
 * session and of AccountHandler before the layout is set. It then fills the title and content from
 * intent extras, using string resources as defaults. Confirm logs out again and opens
 * SmLoginActivity, while the back key and outside touches are blocked. An APP_EXIT broadcast
 * finishes the dialog unless its "ignore_activitys" array lists this class's simple name.
 */
package com.lanririo.guimi.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.sm.SmLoginActivity;
import com.lanririo.guimi.util.Tools;

public class AccountConflictDialogActivity extends Activity implements View.OnClickListener {
    private TextView titleText;
    private TextView contentText;

    private TextView negativeButton;
    private TextView neutralButton;
    private TextView positiveButton;

    /**
     * The name is taken from getClass().getSimpleName(), so a subclass is matched by its own name.
     * A missing array always finishes.
     */
    protected BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //确保当前Activity不在需要忽略的Activity列表中，如果不存在则finish当前Activity
            String[] ignoreActivitys = intent.getStringArrayExtra("ignore_activitys");
            if (ignoreActivitys != null) {
                String className = AccountConflictDialogActivity.this.getClass().getSimpleName();
                for (String ignoreClassName : ignoreActivitys) {
                    if (className.equals(ignoreClassName)) {
                        return;
                    }
                }
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the empty onBackPressed, the dialog can only be left through its button or
        // the exit broadcast.
        setFinishOnTouchOutside(false);
        EMClient.getInstance().logout(false);
        AccountHandler.getInstance().logout(AccountConflictDialogActivity.this);
        setContentView(R.layout.activity_dialog);
        //接收全局广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanririo.guimi.action.APP_EXIT");
        registerReceiver(conflictReceiver, intentFilter);

        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.content);

        // A click listener is set on the negative button, but it is hidden below, so only the
        // positive button is shown.
        negativeButton = (TextView) findViewById(R.id.negtive);
        neutralButton = (TextView) findViewById(R.id.neutral);
        positiveButton = (TextView) findViewById(R.id.positive);
        negativeButton.setOnClickListener(this);

        positiveButton.setOnClickListener(this);
        neutralButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.GONE);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        // A missing or empty extra falls back to the default offline title or content.
        titleText.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.offline_tips_title) : title);
        contentText.setText(TextUtils.isEmpty(content) ? getResources().getString(R.string.offline_tips_content) : content);
        positiveButton.setText(getResources().getString(R.string.confirm));

    }


    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(conflictReceiver);
        Tools.hideSoftInput(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.negtive:
                AccountHandler.getInstance().logout(AccountConflictDialogActivity.this);
                break;
            case R.id.positive:
                // Logs out again before opening the login screen.
                AccountHandler.getInstance().logout(AccountConflictDialogActivity.this);
                startActivity(new Intent(AccountConflictDialogActivity.this, SmLoginActivity.class));
                break;
            default:
                break;
        }

    }
}
