/*
 * Runs onNoDoubleClick for a click only if more than 1000 ms have passed since the last click that
 * went through.
 */
package com.lanririo.guimi.ui;

import android.view.View;

import java.util.Calendar;

/**
 * 防止重复点击
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private long lastClickTime=0;
    public void onNoDoubleClick(View v){

    }

    @Override
    public void onClick(View v) {

        long now = Calendar.getInstance().getTimeInMillis();
        // Ignored clicks do not reset the timer.
        if(now-lastClickTime>1000) {
            lastClickTime=now;
            onNoDoubleClick(v);
        }
    }
}
