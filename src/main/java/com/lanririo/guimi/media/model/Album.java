/*
 * Holds only the artist's name, fixed at construction; serializable so entries holding it can be
 * passed on.
 */
package com.lanririo.guimi.media.model;

import java.io.Serializable;

public class Album implements Serializable {

    private final String artistName;

    public Album(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }
}
