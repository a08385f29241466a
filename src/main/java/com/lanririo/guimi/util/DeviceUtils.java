/*
 * Platform queries: the running API level, and an intent for the overlay-permission settings
 * screen of this app.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The system's screen where the user lets the app draw over other apps. */
    public static Intent getFloatWindowPermissionIntent(Context context) {
        // The package URI opens the screen on this app's own entry, and NEW_TASK lets a
        // non-activity context start it.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
