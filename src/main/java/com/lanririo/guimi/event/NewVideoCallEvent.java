/*
 * Carries the message id and the other user's aiaiNum, both final and set once by the constructor.
 */
package com.lanririo.guimi.event;

/** A video call's record went into the conversation with a user. */
public class NewVideoCallEvent {

    public final String msgId;
    public final String aiaiNum;

    public NewVideoCallEvent(String msgId, String aiaiNum) {
        this.msgId = msgId;
        this.aiaiNum = aiaiNum;
    }
}
