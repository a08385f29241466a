package com.lanririo.guimi.receiver;

import android.content.BroadcastReceiver;

/** Receives "com.lanririo.guimi.stoploveself": whatever plays on the toy stops. */
public abstract class StopLoveSelfReceiver extends BroadcastReceiver {
}
