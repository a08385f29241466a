/*
 * Plays local songs one Playlist entry at a time through a MediaPlayer and, while a track plays,
 * feeds its spectrum captures to MusicPacketCache as a MusicPacketConsumer runs. Each intent
 * reaching onStartCommand calls one private step. play opens a track through prepare when no
 * player exists, skip releases the player, moves the selection and plays again, and onCompletion
 * and onError close the loop. The static isPlaying, playerEngine, playbackMode and listener list
 * are shared with the screens, and every change is announced to the listeners. PLAY, NEXT and PREV
 * do nothing until a PLAY_LIST intent has arrived.
 */
package com.lanririo.guimi.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;

import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.media.MusicPacketConsumer;
import com.lanririo.guimi.media.core.PlayerEngine;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the local music, driven by intent actions: PLAY_LIST (EXTRA_PLAY_LIST, a Playlist) takes a
 * playlist, PLAY plays (EXTRA_PROGRESS, in ms, seeks first), PAUSE, STOP, NEXT, PREV, and
 * MODE_CHANGE applies {@link #playbackMode}. While it plays, the spectrum of the sound becomes
 * music packets for the toy.
 */
public class PlayerService extends Service implements PlayerEngine, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Prefix of every action and extra key; callers such as LocalSongActivity spell the full
     * strings out, so they have to match it.
     */
    private static final String ACTION = "com.lanririo.guimi.PlayerService.";

    public static boolean isPlaying;
    /** This service once it has a playlist. */
    public static PlayerEngine playerEngine;
    public static Playlist.PlaylistPlaybackMode playbackMode = Playlist.PlaylistPlaybackMode.NORMAL;
    /**
     * Static so screens can listen before the service starts; copy-on-write so a listener may add
     * or remove itself while the loops below iterate.
     */
    private static final List<PlayerEngineListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler();
    private final MusicPacketConsumer packetConsumer = new MusicPacketConsumer();
    private final Random random = new Random();
    private Playlist playlist;
    /**
     * Null until prepare and again after release; play resumes a non-null player instead of
     * opening the track again.
     */
    MediaPlayer player;
    Visualizer visualizer;

    public static void addPlayerEngineListener(PlayerEngineListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePlayerEngineListener(PlayerEngineListener listener) {
        listeners.remove(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service or an intent with no action gives the empty string, which matches no
        // branch and does nothing.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        if (action.equals(ACTION + "PLAY_LIST")) {
            // The previous playlist's player and visualizer go first; the new list is only stored
            // here, and playing it takes a separate PLAY intent.
            release();
            playlist = (Playlist) intent.getSerializableExtra(ACTION + "EXTRA_PLAY_LIST");
            playerEngine = this;
        } else if (action.equals(ACTION + "PLAY")) {
            play(intent.getIntExtra(ACTION + "EXTRA_PROGRESS", -1));
        } else if (action.equals(ACTION + "PAUSE")) {
            pause();
        } else if (action.equals(ACTION + "STOP")) {
            stop();
        } else if (action.equals(ACTION + "NEXT")) {
            skip(1);
        } else if (action.equals(ACTION + "PREV")) {
            skip(-1);
        } else if (action.equals(ACTION + "MODE_CHANGE") && player != null) {
            // Only looping is applied at once; SHUFFLE and NORMAL are read later, when skip and
            // onCompletion run.
            player.setLooping(playbackMode == Playlist.PlaylistPlaybackMode.SINGLE);
        }
        return START_NOT_STICKY;
    }

    @Override
    public PlaylistEntry getPlayingEntry() {
        return playlist == null || playlist.isEmpty() ? null : playlist.getEntry(playlist.getSelectedIndex());
    }

    private void play(int progress) {
        // An empty or absent playlist ends here, and so does a track that fails to open, after
        // onError has told the listeners.
        if (getPlayingEntry() == null || (player == null && !prepare())) {
            return;
        }
        // The default of -1 means no seek, so a paused track resumes where it stopped.
        if (progress >= 0) {
            player.seekTo(progress);
        }
        player.start();
        visualizer.setEnabled(true);
        setPlaying(true);
        for (PlayerEngineListener listener : listeners) {
            listener.onTrackStart();
        }
    }

    /** Opens the current entry's track, with a spectrum capture on its sound. */
    private boolean prepare() {
        PlaylistEntry entry = getPlayingEntry();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setLooping(playbackMode == Playlist.PlaylistPlaybackMode.SINGLE);
        try {
            player.setDataSource(entry.getTrack().getPath());
            player.prepare();
        } catch (IOException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return false;
        }
        visualizer = new Visualizer(player.getAudioSessionId());
        // Each FFT capture then holds 128 bytes, which FFTDataSample.toPacket turns into one
        // packet.
        visualizer.setCaptureSize(128);
        // 10 captures a second, within every device's range.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                MusicPacketCache.getInstance().add(FFTDataSample.toPacket(fft));
            }
        }, 10000, false, true);
        for (PlayerEngineListener listener : listeners) {
            listener.onTrackChanged(entry);
        }
        return true;
    }

    private void pause() {
        // Uses the static flag, so a pause with nothing playing neither touches the player nor
        // notifies anyone.
        if (isPlaying) {
            player.pause();
            visualizer.setEnabled(false);
            setPlaying(false);
            for (PlayerEngineListener listener : listeners) {
                listener.onTrackPause();
            }
        }
    }

    private void stop() {
        if (player != null) {
            release();
            for (PlayerEngineListener listener : listeners) {
                listener.onTrackStop();
            }
        }
    }

    /** Moves to another entry (by the playback mode when shuffling) and plays it. */
    private void skip(int step) {
        // Also keeps the modulus and nextInt below from ever seeing a size of zero, since an empty
        // playlist gives no entry.
        if (getPlayingEntry() == null) {
            return;
        }
        release();
        int size = playlist.size();
        // Shuffle may pick the same entry again; otherwise the index wraps, e.g. size 5, index 0,
        // step -1 gives (0 - 1 + 5) % 5 = 4, the last entry.
        playlist.select(playbackMode == Playlist.PlaylistPlaybackMode.SHUFFLE ? random.nextInt(size)
                : (playlist.getSelectedIndex() + step + size) % size);
        play(-1);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only NORMAL stops after the last entry; otherwise the next entry plays, wrapping to the
        // first. A looping SINGLE player does not report completion at all.
        if (playbackMode == Playlist.PlaylistPlaybackMode.NORMAL && playlist.getSelectedIndex() == playlist.size() - 1) {
            stop();
        } else {
            skip(1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        for (PlayerEngineListener listener : listeners) {
            listener.onTrackStreamError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and skip to another track.
        return true;
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            for (PlayerEngineListener listener : listeners) {
                // Positions go out in whole seconds: 83500 ms becomes 83.
                listener.onTrackProgress(player.getCurrentPosition() / 1000);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void setPlaying(boolean playing) {
        isPlaying = playing;
        // Removing first means at most one progressTask is ever queued, however often playing is
        // set.
        handler.removeCallbacks(progressTask);
        if (playing) {
            handler.post(progressTask);
            packetConsumer.start();
        } else {
            packetConsumer.stop();
        }
    }

    private void release() {
        // Stops the progress task before player is nulled, because the task reads player on every
        // run.
        setPlaying(false);
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        // Clears the static reference so no screen keeps driving a destroyed service.
        playerEngine = null;
        super.onDestroy();
    }
}
