/*
 * Carries the other user's aiaiNum and whether the follow was cancelled, in public non-final
 * fields.
 */
package com.lanririo.guimi.event;

/** The user followed ({@code cancelled} false) or stopped following a user. */
public class CancelFollowEvent {

    public String aiaiNum;
    public boolean cancelled;

    public CancelFollowEvent(String aiaiNum, boolean cancelled) {
        this.aiaiNum = aiaiNum;
        this.cancelled = cancelled;
    }
}
