/*
 * Holds one final flag set at construction: true asks for the timer, false for its removal.
 */
package com.lanririo.guimi.event;

/** The floating timer of a running voice call is to be shown ({@code show}) or taken away. */
public class VoiceCallFloatWindowEvent {

    public final boolean show;

    public VoiceCallFloatWindowEvent(boolean show) {
        this.show = show;
    }
}
