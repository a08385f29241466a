/*
 * Turns two preferences, each true unless stored otherwise, into notification settings; a null
 * result means no vibration or no sound.
 */
package com.lanririo.guimi;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lanririo.guimi.util.PrefUtils;

/** How the chat's notifications alert: vibration and sound, each on unless the user turned it off. */
public class NotificationConfig {

    public static long[] getChatVibrate(Context context) {
        // In Android's off/on pattern form: wait 0 ms, vibrate 200, pause 200, vibrate 200.
        return PrefUtils.getBoolean("chat_vibrate", true) ? new long[]{0, 200, 200, 200} : null;
    }

    public static Uri getChatSound(Context context) {
        return PrefUtils.getBoolean("chat_sound", true) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;
    }
}
