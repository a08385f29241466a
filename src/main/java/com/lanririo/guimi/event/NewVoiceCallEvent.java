/*
 * Carries the new message's id and the other user's aiaiNum, both final and set once by the
 * constructor.
 */
package com.lanririo.guimi.event;

/** A message (a call record, a gift) went into the conversation with a user. */
public class NewVoiceCallEvent {

    public final String msgId;
    public final String aiaiNum;

    public NewVoiceCallEvent(String msgId, String aiaiNum) {
        this.msgId = msgId;
        this.aiaiNum = aiaiNum;
    }
}
