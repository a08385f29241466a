/*
 * Robolectric tests for the preview screen shown after a short video is recorded. The test class
 * subscribes to the default EventBus between setUp and tearDown and collects every
 * SendSmallVideoEvent the screen posts. recording() creates a 200 KB file and tells the shadow
 * player and the metadata retriever that it lasts 3000 ms. open() starts the screen on that path
 * as a recorder result. The tests check playback, looping, both send buttons with their extras and
 * result code, and how player errors close the screen or retry depending on the network and on
 * whether the screen is resumed.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SendSmallVideoEvent;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    /**
     * Filled by onSend, which EventBus calls on each post. JUnit creates a fresh instance for each
     * test, so the list starts empty.
     */
    private final List<SendSmallVideoEvent> sent = new ArrayList<>();

    @Subscribe
    public void onSend(SendSmallVideoEvent event) {
        sent.add(event);
    }

    @Before
    public void setUp() {
        // Registration must happen before the screen sends anything. Unregistering in tearDown
        // stops the default bus from holding this instance across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A just-recorded 3 s video, as the player and the metadata reader see it. */
    private static String recording(ShadowMediaPlayer.MediaInfo info) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.mp4");
        // setLength gives the file 200 * 1024 = 204800 bytes.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(200 * 1024);
        }
        // The same path is the key for both shadows: the player's media info and the retriever's
        // duration of 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return file.getPath();
    }

    private static ActivityController<VideoPreviewActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("videoPath", path).putExtra("is_recorder", true);
        // setup() runs the activity through create, start and resume, so playback has begun when
        // it returns.
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
    }

    private static void runFor(int ms) {
        // Advances the main looper's clock by ms and runs what falls due, including the shadow
        // player's scheduled events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsLoopsAndSendsTheRecording() throws Exception {
        // MediaInfo(3000, 0) describes media 3000 ms long that prepares with no delay.
        String path = recording(new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPreviewActivity activity = open(path).get();
        PLVideoTextureView video = (PLVideoTextureView) activity.findViewById(R.id.VideoView);
        // The video plays right after setup and has stopped 500 ms later. A click on the play
        // button resumes playback and hides the button.
        assertTrue(video.isPlaying());
        runFor(500);
        assertFalse(video.isPlaying());

        View play = activity.findViewById(R.id.avp_play_btn);
        Host.click(play);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // At the end it starts again from the beginning.
        runFor(2500);
        runFor(100);
        assertTrue(video.isPlaying());
        assertTrue(video.getCurrentPosition() < 1000);

        Host.click(activity.findViewById(R.id.avp_send));
        // One event carries the path and the duration in ms as dur. The screen also sets result
        // code 313 and finishes.
        assertEquals(1, sent.size());
        assertEquals(path, sent.get(0).intent.getStringExtra("path"));
        assertEquals(3000, sent.get(0).intent.getIntExtra("dur", 0));
        assertEquals(313, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The title bar's right button sends too.
        VideoPreviewActivity again = open(path).get();
        Host.click(again.findViewById(R.id.right_view));
        assertEquals(2, sent.size());
        assertEquals(313, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void playerErrorsCloseOrRetryWhileTheScreenIsResumed() throws Exception {
        // A video the player cannot open: its toast, and the screen closes.
        VideoPreviewActivity broken = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.mp4").getPath()).get();
        assertTrue(broken.isFinishing());
        assertEquals("Invalid URL !", ShadowToast.getTextOfLatestToast());

        // An IO error with no network: the retry shows its toast again every 500 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The IO error fires 100 ms into playback. The active network is removed so that the
        // screen takes its retry path instead of closing.
        ShadowMediaPlayer.MediaEvent ioError = info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        String path = recording(info);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoPreviewActivity activity = open(path).get();
        PLVideoTextureView video = (PLVideoTextureView) activity.findViewById(R.id.VideoView);
        runFor(100);
        // At 100 ms the error toast has shown, followed by the reconnect toast. After the reset,
        // retries about every 500 ms fall twice in the next 1200 ms, giving 2 toasts, and the
        // screen stays open.
        assertTrue(ShadowToast.showedToast("Network IO Error !"));
        assertEquals("正在重连...", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        runFor(1200);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // The network is back: the next retry plays the video again.
        info.removeEvent(ioError);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        runFor(500);
        assertTrue(video.isPlaying());
        assertFalse(activity.isFinishing());

        // A retry that comes while the screen is paused closes it.
        info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ActivityController<VideoPreviewActivity> paused = open(path);
        runFor(100);
        paused.pause();
        runFor(500);
        assertTrue(paused.get().isFinishing());
    }
}
