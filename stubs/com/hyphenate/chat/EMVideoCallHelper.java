package com.hyphenate.chat;

/** Stand-in for the Hyphenate call SDK's video call helper. The stand-in records no video. */
public class EMVideoCallHelper {
    /** Stops a recording and gives its file; none is ever started here, so there is none. */
    public String stopVideoRecord() {
        return null;
    }
}
