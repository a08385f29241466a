package com.hyphenate.chat;

/** Stand-in for the Hyphenate call SDK: the call in progress (the other party and the caller's extension). */
public class EMCallSession {
    private final String remoteName;
    private final String ext;
    final boolean video;
    final boolean incoming;
    boolean accepted;
    boolean voicePaused;

    EMCallSession(String remoteName, String ext, boolean video, boolean incoming) {
        this.remoteName = remoteName;
        this.ext = ext;
        this.video = video;
        this.incoming = incoming;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getExt() {
        return ext;
    }
}
