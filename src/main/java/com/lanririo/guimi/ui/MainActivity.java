package com.lanririo.guimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.sm.SmLoginActivity;
import com.lanririo.guimi.ui.widget.TitleBar;

public class MainActivity extends BaseActivity {

    public static boolean isToVoiceCallActivity;
    public static boolean isToVideoCallActivity;

    private static MainActivity mainActivity;

    public static Activity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountHandler.getInstance().getLoginUser() == null) {
            startActivity(new Intent(this, SmLoginActivity.class));
            finish();
            return;
        }
        mainActivity = this;
        setContentView(R.layout.activity_main);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.display(4);
        titleBar.getTitleText().setText(R.string.app_name);
    }

    @Override
    protected void onDestroy() {
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
