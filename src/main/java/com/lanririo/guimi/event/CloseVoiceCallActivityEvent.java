/*
 * Carries one final flag, shouldClose, that the constructor sets once for subscribers to read.
 */
package com.lanririo.guimi.event;

/** The voice call screen is to be left (a remote session takes over). */
public class CloseVoiceCallActivityEvent {

    public final boolean shouldClose;

    public CloseVoiceCallActivityEvent(boolean shouldClose) {
        this.shouldClose = shouldClose;
    }
}
