/*
 * Reads the channel string from the app's manifest meta-data, and gives an empty string when there
 * is none.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The distribution channel, from the manifest's {@code CHANNEL} meta-data. */
public class ChannelUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and a missing CHANNEL key both fall through to the empty
            // string, so callers never get null.
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        return "";
    }
}
