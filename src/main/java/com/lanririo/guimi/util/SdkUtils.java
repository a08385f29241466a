/*
 * Reports whether the device runs API level 19 (KitKat) or later.
 */
package com.lanririo.guimi.util;

import android.os.Build;

public class SdkUtils {

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
