/*
 * Before Android 6.0 (M) the overlay permission comes with installation, so only newer systems are
 * asked through the settings whether the app may draw over others.
 */
package com.lanririo.guimi.globalmsg;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The floating window over other apps (the call timer): the permission it needs. */
public class FloatWindowUtil {

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
