/*
 * Wraps the preview's intent, from which receivers read the "path" and "dur" extras.
 */
package com.lanririo.guimi.event;

import android.content.Intent;

/** A short video to send in the chat: the preview's intent with "path" and "dur" (ms) added. */
public class SendSmallVideoEvent {

    public final Intent intent;

    public SendSmallVideoEvent(Intent intent) {
        this.intent = intent;
    }
}
