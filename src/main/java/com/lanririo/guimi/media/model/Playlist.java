/*
 * Keeps entries in insertion order and one selected index.
 */
package com.lanririo.guimi.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The tracks to play and which of them is the current one. */
public class Playlist implements Serializable {

    /** After a track: NORMAL the next, stopping after the last; REPEAT the next, round again; SHUFFLE any; SINGLE the same. */
    public enum PlaylistPlaybackMode {
        NORMAL, REPEAT, SHUFFLE, SINGLE
    }

    private final List<PlaylistEntry> entries = new ArrayList<>();
    /**
     * Starts at 0, which names an entry only once one has been added.
     */
    private int selectedIndex;

    public void add(PlaylistEntry entry) {
        entries.add(entry);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public PlaylistEntry getEntry(int index) {
        return entries.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void select(int index) {
        // Stores any index unchecked; getEntry with an index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        selectedIndex = index;
    }
}
