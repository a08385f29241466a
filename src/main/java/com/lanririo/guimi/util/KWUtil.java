/*
 * Starts the KwTracker library with a single init call.
 */
package com.lanririo.guimi.util;

import com.kiwi.tracker.KwTracker;

/** The face-beauty engine of the video calls. */
public class KWUtil {

    public static void init() {
        KwTracker.init();
    }
}
