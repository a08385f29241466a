/*
 * Holds one final flag set at construction: true asks for the timer, false for its removal.
 */
package com.lanririo.guimi.event;

/** The floating timer of a running video call is to be shown ({@code show}) or taken away. */
public class VideoCallFloatWindowEvent {

    public final boolean show;

    public VideoCallFloatWindowEvent(boolean show) {
        this.show = show;
    }
}
