package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;

/** Tells the user how to get a forgotten password back. */
public class FindPwdByPhoneActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(R.string.find_password);
        getTitleBar().getLeftButton().setOnClickListener(v -> finish());
    }
}
