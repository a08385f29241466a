/*
 * Carries the chosen video's file path in one final field set by the constructor.
 */
package com.lanririo.guimi.event;

/** A local video was chosen in the preview's select mode. */
public class SelectLocalVideoEvent {

    public final String videoPath;

    public SelectLocalVideoEvent(String videoPath) {
        this.videoPath = videoPath;
    }
}
