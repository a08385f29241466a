/*
 * Carries one final flag, isClose, set by the constructor for subscribers to read.
 */
package com.lanririo.guimi.event;

/** The video call screen is to be left (a remote session takes over). */
public class CloseVideoCallActivityEvent {

    public final boolean isClose;

    public CloseVideoCallActivityEvent(boolean isClose) {
        this.isClose = isClose;
    }
}
