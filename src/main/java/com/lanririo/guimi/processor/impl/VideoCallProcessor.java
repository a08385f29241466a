/*
 * Holds no state: the constructor ignores its context, and the class has no methods.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

/** The server's API of video calls; the video call service holds one, and calls none of it. */
public class VideoCallProcessor {

    public VideoCallProcessor(Context context) {
    }
}
