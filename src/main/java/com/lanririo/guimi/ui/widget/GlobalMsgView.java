/*
 * Shows a notice bar when a matching broadcast arrives. The hosting screen must call
 * registerGlobalMsgReceiver when it is shown and unregisterGlobalMsgReceiver when it leaves. The
 * context used to register is kept so the same one can unregister.
 */
package com.lanririo.guimi.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/** A bar that shows the latest global notice (broadcast GLOBAL_MSG, extra "content") while its screen is shown. */
public class GlobalMsgView extends TextView {

    /**
     * Non-null only while registered; it guards unregister against running twice.
     */
    private Context registeredWith;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast replaces the previous text; the bar is shown but never hidden here.
            setText(intent.getStringExtra("content"));
            setVisibility(VISIBLE);
        }
    };

    public GlobalMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerGlobalMsgReceiver(Context context) {
        registeredWith = context;
        context.registerReceiver(receiver, new IntentFilter("com.lanririo.guimi.action.GLOBAL_MSG"));
    }

    public void unregisterGlobalMsgReceiver() {
        // Calling this without a prior register, or a second time, does nothing.
        if (registeredWith != null) {
            registeredWith.unregisterReceiver(receiver);
            registeredWith = null;
        }
    }
}
