/*
 * Tests the video preview screen in the two modes kept by VideoPreviewUtils: mode 0 sends a video,
 * and mode 1 selects a local one. Test files are made at exact sizes and registered with the
 * shadow media player so the screen can play them. The right button posts a SendSmallVideoEvent or
 * a SelectLocalVideoEvent, which are both collected into events, and finishes with result 412. The
 * left button finishes with result 311. setUp puts the shared singleton back to mode 0, because
 * select mode only resets it after a successful pick.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SelectLocalVideoEvent;
import com.lanririo.guimi.event.SendSmallVideoEvent;
import com.lanririo.guimi.util.VideoPreviewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoTextureActivityTest {

    /**
     * One mebibyte, 1,048,576 bytes; every size limit below is a multiple of it.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Both event types are kept in arrival order, so tests check both how many went out and which.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onSend(SendSmallVideoEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onSelect(SelectLocalVideoEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registered before any screen opens so no event is missed.
        EventBus.getDefault().register(this);
        VideoPreviewUtils.getInstance().setMode(0);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** A local video of the given size that the player can play. */
    private static File video(String name, long bytes) throws Exception {
        // Files go in the app's files directory, so the same name reuses the same file across
        // calls.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing any content.
            out.setLength(bytes);
        }
        // The player sees a duration of 8000 ms and no preparation delay, whatever the file holds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        return file;
    }

    /**
     * The duration extra is separate from the player's 8000 ms; select mode's 4999 case shows the
     * screen checks length by this extra.
     */
    private static PreviewVideoTextureActivity open(File video, int duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoTextureActivity.class)
                .putExtra("videoPath", video.getPath()).putExtra("duration", duration);
        return Robolectric.buildActivity(PreviewVideoTextureActivity.class, intent).setup().get();
    }

    private static void tapRight(PreviewVideoTextureActivity activity) {
        Host.click(activity.findViewById(R.id.right_text));
    }

    private Intent sentIntent(int index) {
        // The cast means the index must point at a SendSmallVideoEvent, not a select event.
        return ((SendSmallVideoEvent) events.get(index)).intent;
    }

    @Test
    public void sendsASmallVideoAtOnceAndCompressesALargeOne() throws Exception {
        // Exactly 10 MB is sent at once with its own path and duration; one byte more needs
        // compression first.
        File small = video("small.mp4", 10 * MB);
        PreviewVideoTextureActivity activity = open(small, 8000);
        tapRight(activity);
        assertEquals(small.getPath(), sentIntent(0).getStringExtra("path"));
        assertEquals(8000, sentIntent(0).getIntExtra("dur", 0));
        assertEquals(412, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        File large = video("large.mp4", 10 * MB + 1);
        activity = open(large, 9000);
        tapRight(activity);
        // The large file posts nothing until the compression dialog is confirmed.
        assertEquals(1, events.size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.click(dialog.findViewById(R.id.dialog_confirm));
        Host.idleUntil(() -> events.size() == 2);
        // The output goes under files/video with a fixed prefix before the source name, so
        // large.mp4 becomes xaa_video_compress_outlarge.mp4.
        File compressed = new File(new File(activity.getFilesDir(), "video"), "xaa_video_compress_outlarge.mp4");
        assertEquals(compressed.getPath(), sentIntent(1).getStringExtra("path"));
        assertEquals(9000, sentIntent(1).getIntExtra("dur", 0));
        // Compression must give a non-empty file no larger than its source.
        assertTrue(compressed.length() > 0 && compressed.length() <= large.length());
        assertEquals(412, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The compressed file is there already: it is sent without asking.
        ShadowDialog.reset();
        activity = open(large, 9000);
        tapRight(activity);
        assertNull(ShadowDialog.getLatestDialog());
        // The third event carries the existing compressed file, so no second compression takes
        // place.
        assertEquals(compressed.getPath(), sentIntent(2).getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedCompressionSendsNothingAndTheVideoMaySendAgain() throws Exception {
        File large = video("gone.mp4", 10 * MB + 1);
        PreviewVideoTextureActivity activity = open(large, 9000);
        tapRight(activity);
        // The video is removed before the compression reads it.
        assertTrue(large.delete());
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Host.idleUntil(() -> "视频压缩失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure nothing is sent, the screen stays open, and the right button is enabled again
        // so the send can be retried.
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.right_text).isEnabled());
    }

    @Test
    public void sendModeSizeLimitsAndBack() throws Exception {
        File file = video("clip.mp4", 15 * MB);
        PreviewVideoTextureActivity activity = open(file, 8000);
        // Each pair tests both sides of a bound: up to 15 MB is level 1, above that up to 27 MB is
        // level 2, and above that up to 40 MB is level 3.
        long[] sizes = {15 * MB, 15 * MB + 1, 27 * MB, 27 * MB + 1, 40 * MB};
        int[] levels = {1, 2, 2, 3, 3};
        for (int i = 0; i < sizes.length; i++) {
            // The same file is resized in place, so getCompressLevel must read the size from the
            // path on every call.
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(sizes[i]);
            }
            assertEquals(levels[i], activity.getCompressLevel(file.getPath()));
        }

        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // One byte over 40 MB fits no level, so the send is refused with a toast and no
            // dialog.
            out.setLength(40 * MB + 1);
        }
        tapRight(activity);
        assertEquals("视频文件过大", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());

        Host.click(activity.findViewById(R.id.left_view));
        // Leaving through the left view finishes the screen with 311 rather than 412.
        assertEquals(311, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectModeTakesAVideoOfAtMost100MbAndAtLeast5Seconds() throws Exception {
        VideoPreviewUtils.getInstance().setMode(1);
        File file = video("pick.mp4", 100 * MB);
        PreviewVideoTextureActivity activity = open(file, 5000);
        // In select mode the right button shows a different label than in send mode.
        assertEquals("确定", ((TextView) activity.findViewById(R.id.right_text)).getText().toString());
        tapRight(activity);
        assertEquals(file.getPath(), ((SelectLocalVideoEvent) events.get(0)).videoPath);
        // A successful pick puts the shared mode back to 0.
        assertEquals(0, VideoPreviewUtils.getInstance().getMode());
        assertEquals(412, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The mode is set again because the pick above reset it; 4999 ms is one below the 5-second
        // minimum.
        VideoPreviewUtils.getInstance().setMode(1);
        activity = open(file, 4999);
        tapRight(activity);
        assertEquals("视频不能少于5秒", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(100 * MB + 1);
        }
        // At 100 MB plus one byte the pick is refused, the mode stays 1 and no event is added.
        activity = open(file, 5000);
        tapRight(activity);
        assertEquals("视频文件过大", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, events.size());
        assertEquals(1, VideoPreviewUtils.getInstance().getMode());
    }
}
