/*
 * Checks mobile numbers against a compiled pattern, and filters repeated taps by their timing.
 */
package com.lanririo.guimi.util;

import android.os.SystemClock;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern MOBILE_NUMBER = Pattern.compile("1[3-9]\\d{9}");

    /** A mainland China mobile number: eleven digits, starting 13 to 19. */
    public static boolean isMobileNumber(String number) {
        // matches() needs the whole string to fit, so extra spaces or a country prefix fail.
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }

    /**
     * Shared by every caller, so a tap on one button quickly followed by a tap on another also
     * counts as fast.
     */
    private static long lastClickTime;

    /** A second tap within half a second of the last one (a double tap by mistake). */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // A last tap from before the clock last started (another run) does not count.
        boolean fast = now >= lastClickTime && now - lastClickTime < 500;
        // Updated even when a tap is rejected: taps at 10,000, 10,300 and 10,600 ms make the last
        // two fast, since each is measured from the one before.
        lastClickTime = now;
        return fast;
    }
}
