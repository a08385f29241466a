/*
 * Immutable and serializable: one track's name, length and the path it plays from.
 */
package com.lanririo.guimi.media.model;

import java.io.Serializable;

public class Track implements Serializable {

    private final String name;
    /** In milliseconds. */
    private final int duration;
    /**
     * Stored as given; its form isn't checked here.
     */
    private final String path;

    public Track(String name, int duration, String path) {
        this.name = name;
        this.duration = duration;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
