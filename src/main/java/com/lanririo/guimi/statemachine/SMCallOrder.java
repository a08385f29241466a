package com.lanririo.guimi.statemachine;

/** The order of one call, as the call goes. */
public class SMCallOrder {

    /** Connected; started on the server; ended there; or closed without ending. */
    public enum State { CONNECTED, START, END, CLOSE }

    /** Null while an incoming call's order waits for the call to connect. */
    public State state;
    /** The free order's number, when the call came with one. */
    public String orderNo;
}
