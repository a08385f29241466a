/*
 * Carries whether the balance falls short and the session's channel type, in final fields set once
 * by the constructor.
 */
package com.lanririo.guimi.event;

/** The balance does not cover a paid session; channelType 3 is a remote ("didi") session. */
public class BalanceInsufficientEvent {

    public final boolean insufficient;
    public final int channelType;

    public BalanceInsufficientEvent(boolean insufficient, int channelType) {
        this.insufficient = insufficient;
        this.channelType = channelType;
    }
}
