/*
 * Writes diagnostic messages to the system log at debug level.
 */
package com.lanririo.guimi.util;

import android.util.Log;

/** The app's diagnostic log. */
public class CrashHandler {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
