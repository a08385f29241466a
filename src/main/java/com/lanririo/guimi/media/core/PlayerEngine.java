package com.lanririo.guimi.media.core;

import com.lanririo.guimi.media.model.PlaylistEntry;

/** The music player, once it has a playlist. */
public interface PlayerEngine {

    /** The playlist's current entry, or null when the playlist is empty. */
    PlaylistEntry getPlayingEntry();
}
