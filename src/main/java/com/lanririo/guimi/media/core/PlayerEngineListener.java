/*
 * The engine calls these as playback moves; only onTrackStart answers back, with a boolean.
 */
package com.lanririo.guimi.media.core;

import com.lanririo.guimi.media.model.PlaylistEntry;

/** Told how the playback goes. */
public interface PlayerEngineListener {

    void onTrackChanged(PlaylistEntry entry);

    void onTrackBuffering(int percent);

    /** The playing position, in seconds. */
    void onTrackProgress(int seconds);

    boolean onTrackStart();

    void onTrackStop();

    void onTrackPause();

    void onTrackStreamError();
}
