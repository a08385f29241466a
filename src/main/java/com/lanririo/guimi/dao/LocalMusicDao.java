/*
 * Loads the device's music from the media store off the main thread: queryTracks runs query on a
 * new thread and posts the resulting Playlist, or null, back to the main thread.
 */
package com.lanririo.guimi.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanririo.guimi.media.model.Album;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.media.model.Track;

/** The phone's own music, from the media store. */
public class LocalMusicDao {

    public interface QueryTrackCallback {
        /** On the main thread; null when the media store could not be read. */
        void complete(Playlist playlist);
    }

    /** Reads the music tracks, by title, off the main thread. */
    public static void queryTracks(final ContentResolver resolver, final QueryTrackCallback callback) {
        // Bound to the main looper rather than the caller's thread, so the callback runs on the
        // main thread whoever calls.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Playlist playlist = query(resolver);
            mainHandler.post(() -> callback.complete(playlist));
        }).start();
    }

    private static Playlist query(ContentResolver resolver) {
        // The projection's order fixes the indices below: 0 title, 1 artist, 2 duration, 3 file
        // path. Rows come sorted by title.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return null;
        }
        Playlist playlist = new Playlist();
        try {
            while (cursor.moveToNext()) {
                // An empty store gives an empty playlist, not null; null means the query itself
                // returned no cursor.
                playlist.add(new PlaylistEntry(new Track(cursor.getString(0), cursor.getInt(2), cursor.getString(3)),
                        new Album(cursor.getString(1))));
            }
        } finally {
            cursor.close();
        }
        return playlist;
    }
}
