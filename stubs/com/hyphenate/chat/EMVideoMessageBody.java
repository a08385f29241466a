package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: a video message's content (video file, thumbnail, length
 * in seconds). Sender and recipient share this JVM, so the paths serve both sides.
 */
public class EMVideoMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String localThumb;
    private final int duration;

    /**
     * The file length is ignored in this stub, while the SDK's video body keeps it for
     * getVideoFileLength.
     */
    public EMVideoMessageBody(String videoFilePath, String thumbPath, int duration, long videoFileLength) {
        this.localUrl = videoFilePath;
        this.localThumb = thumbPath;
        this.duration = duration;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getDuration() {
        return duration;
    }
}
