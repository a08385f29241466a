package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Stand-in for Tencent MTA's StatService (the statistics SDK, not served): a custom event is
 * recorded in this device's log; nothing is sent.
 */
public class StatService {

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i("MTA", eventId + " " + properties);
    }
}
