/*
 * Logs events under tag StatService; an end finds its begin by event name plus the properties'
 * text.
 */
package com.tencent.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for Tencent MTA's StatService, the analytics SDK, which can't be had: events are kept
 * and logged on the phone, nothing is sent. A timed event runs from its begin to the end with the
 * same name and properties.
 */
public class StatService {

    private static final Map<String, Long> begun = new HashMap<>();

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i("StatService", event + " " + properties);
    }

    public static synchronized void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
        begun.put(event + properties, SystemClock.elapsedRealtime());
    }

    public static synchronized void trackCustomEndKVEvent(Context context, String event, Properties properties) {
        Long start = begun.remove(event + properties);
        Log.i("StatService", event + " " + properties + (start == null ? " ended without a begin"
                : " lasted " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }
}
