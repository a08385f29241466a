/*
 * Pairs a track with its album, both fixed at construction, as the unit a playlist holds and the
 * engine reports.
 */
package com.lanririo.guimi.media.model;

import java.io.Serializable;

public class PlaylistEntry implements Serializable {

    private final Track track;
    private final Album album;

    public PlaylistEntry(Track track, Album album) {
        this.track = track;
        this.album = album;
    }

    public Track getTrack() {
        return track;
    }

    public Album getAlbum() {
        return album;
    }
}
