/*
 * Formats playing times for display.
 */
package com.lanririo.guimi.media.util;

import java.util.Locale;

public class Helper {

    /** "mm:ss", e.g. 215 gives "03:35". */
    public static String secondsToString(int seconds) {
        // Minutes aren't capped at 59: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
