/*
 * Writes to the system log: log at info level, debug at debug level.
 */
package com.lanririo.guimi.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
