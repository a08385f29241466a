/*
 * Pairs the chat service's call state with the error value reported alongside it. Both are fixed
 * at construction, so each listener reads the same snapshot of one change.
 */
package com.lanririo.guimi.event;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;

/** The voice call's state changed, as the chat service reported it to the call service. */
public class VoiceCallStatusEvent {

    public final CallState callState;
    public final CallError callError;

    public VoiceCallStatusEvent(CallState callState, CallError callError) {
        this.callState = callState;
        this.callError = callError;
    }
}
