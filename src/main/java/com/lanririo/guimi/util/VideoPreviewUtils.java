/*
 * Eager singleton holding one mode shared by all screens; the mode starts at 0 and keeps its value
 * until it is set again, so it should be set before opening the preview.
 */
package com.lanririo.guimi.util;

/** What the local-video preview does with its video: 0 sends it in the chat, 1 selects it. */
public class VideoPreviewUtils {

    private static final VideoPreviewUtils instance = new VideoPreviewUtils();
    private int mode;

    public static VideoPreviewUtils getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
