/*
 * Tests the music mode of MyJoyActivity together with PlayerService. The media store is a content
 * provider holding two songs, and the media player shadow knows their lengths. The service is
 * created by hand and fed the intents the app starts it with: screen buttons send intents, and
 * runService hands them to the service. The assertions read the screen text, the service's static
 * state and the bytes written to a connected toy. tearDown resets the static playback mode, the
 * FFT mode and the query count that the tests change.
 */
package com.lanririo.guimi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.ui.MyJoyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MusicModeTest {

    /** The phone's media store: two songs. */
    public static class Songs extends ContentProvider {
        /**
         * Each row holds a title, an artist, a duration in milliseconds and a file path. The path
         * is also the data source the media player shadow is given.
         */
        static final Object[][] SONGS = {
                {"Alpha", "Ann", 215000, "/music/alpha.mp3"},
                {"Beta", "Bob", 61000, "/music/beta.mp3"}};
        /**
         * Static, so it counts across tests, and tearDown sets it back to 0.
         */
        static final AtomicInteger queries = new AtomicInteger();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries.incrementAndGet();
            // Selection, arguments and sort order are ignored, so every query returns both songs
            // in this order. The cursor has only the requested columns, and the row builder drops
            // values for columns not among them.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] song : SONGS) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(MediaStore.Audio.Media.TITLE, song[0]).add(MediaStore.Audio.Media.ARTIST, song[1])
                        .add(MediaStore.Audio.Media.DURATION, song[2]).add(MediaStore.Audio.Media.DATA, song[3]);
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private BackendServer backend;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (Object[] song : Songs.SONGS) {
            // Each path gets a media info with the song's duration, so the shadow player can
            // prepare it and report that length. The second argument is a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[3]),
                    new ShadowMediaPlayer.MediaInfo((Integer) song[2], 0));
        }
        // Created but not started, because runService delivers the start intents itself.
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        service.destroy();
        // Static player state outlives the test, so it is put back before the next one.
        PlayerService.playbackMode = com.lanririo.guimi.media.model.Playlist.PlaylistPlaybackMode.NORMAL;
        FFTDataSample.setMode(2);
        Songs.queries.set(0);
        backend.stop();
    }

    /** Android runs the service on the intents the app starts it with. */
    private void runService() {
        // Takes the started-service intents in order until none is left, passing each to
        // onStartCommand with no flags and start id 1.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.get().onStartCommand(intent, 0, 1);
        }
        // Runs what the service posted to the main looper, so the screen shows the result before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MyJoyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void localSongsPlayAndTheirSpectrumDrivesTheToy() {
        // Connected before the screen opens, so the spectrum has a toy to write to.
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        Host.click(activity.findViewById(R.id.fms_layout_switch));
        // Waits for the songs to be read; the first one, Alpha, is shown first.
        Host.idleUntil(() -> "Alpha".equals(text(activity, R.id.txt_name)));
        runService();
        assertEquals("Ann", text(activity, R.id.author));
        // 215000 ms is 215 s, shown as 03:35.
        assertEquals("03:35", text(activity, R.id.txt_total_time));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.click(activity.findViewById(R.id.btn_player_play_pause));
        runService();
        assertTrue(PlayerService.isPlaying);
        // While playing, the button shows the pause drawable.
        assertEquals(R.drawable.bg_button_player_pause, shadowOf(((android.widget.ImageView)
                activity.findViewById(R.id.btn_player_play_pause)).getDrawable()).getCreatedFromResId());

        // A spectrum whose low bins are all of magnitude 50: soothing 50, intense 100.
        ShadowVisualizer visualizer = Shadow.extract(service.get().visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Each pair is a real part of 30 and an imaginary part of 40, so every bin has
                // magnitude sqrt(900 + 1600) = 50.
                for (int i = 0; i < fft.length; i += 2) {
                    fft[i] = 30;
                    fft[i + 1] = 40;
                }
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        // The write to the toy is posted, and 100 ms of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[]{0x30, 50}, toy.written());
        // The same spectrum after the intense button gives strength 100 instead of 50.
        Host.click(activity.findViewById(R.id.btn_roused));
        visualizer.triggerDataCapture();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[]{0x30, 100}, toy.written());

        // Seek to 1:35.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting to drag the bar pauses playback once the service has run.
        seek.onStartTrackingTouch(seekBar);
        runService();
        assertEquals(false, PlayerService.isPlaying);
        // Progress 95 becomes the 95000 ms extra checked next, that is 95 s or 1:35.
        seekBar.setProgress(95);
        seek.onStopTrackingTouch(seekBar);
        // Peeking leaves the intent in place for runService.
        assertEquals(95000, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
                .getIntExtra("com.lanririo.guimi.PlayerService.EXTRA_PROGRESS", 0));
        runService();
        // (The animations running in the host move its clock on, so the position is at least that.)
        assertTrue(service.get().player.getCurrentPosition() >= 95000);

        // Next moves to the second song, and previous moves back to the first.
        Host.click(activity.findViewById(R.id.btn_player_next));
        runService();
        assertEquals("Beta", text(activity, R.id.txt_name));
        assertEquals("Bob", text(activity, R.id.author));
        Host.click(activity.findViewById(R.id.btn_player_prev));
        runService();
        assertEquals("Alpha", text(activity, R.id.txt_name));

        // Shuffle, then one song over and over.
        Host.click(activity.findViewById(R.id.btn_player_mode));
        Host.click(activity.findViewById(R.id.btn_player_mode));
        runService();
        assertTrue(service.get().player.isLooping());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing also writes mode 0 and strength 0 to the toy.
        Host.click(activity.findViewById(R.id.btn_player_play_pause));
        runService();
        assertEquals(false, PlayerService.isPlaying);
        assertArrayEquals(new byte[]{0x00, 0}, toy.written());
    }

    @Test
    public void theSongTappedInTheSongListPlays() throws Exception {
        // Intense was chosen before: it stays, as its button shows.
        FFTDataSample.setMode(8);
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        Host.click(activity.findViewById(R.id.fms_layout_switch));
        // Opening the music view keeps mode 8 rather than resetting it.
        assertEquals(8, FFTDataSample.getMode());
        Host.click(activity.findViewById(R.id.btn_to_song));
        // The song list screen that the button started.
        Activity songs = Host.startNext();
        ListView list = (ListView) songs.findViewById(R.id.toy_list);
        Host.idleUntil(() -> list.getCount() == 2);
        // Each item holds the title and the artist on two lines, with the second song at index 1.
        assertEquals("Beta\nBob", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        // Tapping a song finishes the list screen and starts the service with that song.
        assertTrue(songs.isFinishing());
        runService();
        assertTrue(PlayerService.isPlaying);
        assertEquals("Beta", PlayerService.playerEngine.getPlayingEntry().getTrack().getName());
        assertEquals("Beta", text(activity, R.id.txt_name));
    }

    @Test
    public void theSongsAreReadOnlyWithStorageGrantedAndAViewMadeAgainKeepsOneStopReceiver() {
        // Storage is denied from the start, so opening the view reads no songs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        Host.click(activity.findViewById(R.id.fms_layout_switch));
        // The music fragment sits two child fragment managers deep, under the tag td_music.
        Fragment player = activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentByTag("td_music");
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denial and then a grant: the single query counted below shows the songs are read once,
        // after the grant.
        player.onRequestPermissionsResult(0x102, storage, new int[]{PackageManager.PERMISSION_DENIED});
        player.onRequestPermissionsResult(0x102, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idleUntil(() -> "Alpha".equals(text(activity, R.id.txt_name)));
        assertEquals(1, Songs.queries.get());

        Intent stop = new Intent("com.lanririo.guimi.stoploveself");
        // The number of receivers for the stop action before the view is made again.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(stop).size();
        // Detaching and attaching rebuilds the fragment's view. An equal count afterwards shows
        // the old receiver is gone once the new one registers.
        player.getFragmentManager().beginTransaction().detach(player).commitNow();
        player.getFragmentManager().beginTransaction().attach(player).commitNow();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(stop).size());
    }
}
