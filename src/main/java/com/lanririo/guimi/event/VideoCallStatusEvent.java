/*
 * Pairs the chat service's call state with the error value reported alongside it. Both are fixed
 * at construction, so each listener reads the same snapshot of one change.
 */
package com.lanririo.guimi.event;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

/** The video call's state changed, as the chat service reported it to the call service. */
public class VideoCallStatusEvent {

    public final CallState callState;
    public final CallError callError;

    public VideoCallStatusEvent(CallState callState, CallError callError) {
        this.callState = callState;
        this.callError = callError;
    }
}
