/*
 * Robolectric tests for the video call screen, covering both placing and receiving calls through
 * EMServerStandIn and the chat client. setUp registers two cameras and the Calls helper starts the
 * backend. Each test opens the screen with call() or called(), which also capture the started
 * VideoCallService so it can be destroyed later. Tests drive the call with the peer actions and
 * check the views, the camera switch, the beauty filter on preview frames, the call record left in
 * the chat, redialling of an offline peer and the foreground notification.
 */
package com.lanririo.guimi.ui;

import static com.lanririo.guimi.Calls.ME;
import static com.lanririo.guimi.Calls.PEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerStandIn;
import com.lanririo.guimi.Calls;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.service.VideoCallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {

    private BackendServer backend;
    private ServiceController<VideoCallService> service;

    @Before
    public void setUp() throws Exception {
        backend = Calls.setUp();
        // Camera ids 0 and 1 get facing 0 and 1, the back and front values of Camera.CameraInfo,
        // so switching cameras has a second camera to open.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void tearDown() {
        Calls.tearDown(backend);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app calls the peer: the call is placed half a second after the screen opens. */
    private VideoCallActivity call() {
        VideoCallActivity call = Screens.open(VideoCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoCallActivity.class).putExtra("username", PEER));
        service = Calls.started(VideoCallService.class);
        // Idling 500 ms lets the delayed dial run before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return call;
    }

    /** The peer calls the app: the chat service's broadcast opens the call screen. */
    private VideoCallActivity called() {
        // The peer places a video call. After idling, the activity intent the app started is taken
        // and opened as the call screen.
        EMServerStandIn.peerCalls(PEER, true, null);
        Calls.idle();
        VideoCallActivity call = Screens.open(VideoCallActivity.class, nextStarted());
        service = Calls.started(VideoCallService.class);
        return call;
    }

    @Test
    public void videoCallShowsBothSidesWithCameraAndBeautyPanel() {
        VideoCallActivity call = call();
        EMServerStandIn.peerAnswers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, call.findViewById(R.id.avc_call_success_layout).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.opposite_surface).getVisibility());
        // Camera 0 is opened first; the switch button reopens camera 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Host.click(call.findViewById(R.id.video_change));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Host.click(call.findViewById(R.id.video_beauty));
        assertEquals(View.VISIBLE, call.findViewById(R.id.eavc_special_effect_layout).getVisibility());
        ((SeekBar) call.findViewById(R.id.vvb_beauty_level)).setProgress(60);
        // A four-byte frame is fed to the preview callback of the call manager's camera, which is
        // read by reflection. The beauty filter at level 60 changes the first byte in place. The
        // expected value is 100 + 155 * 60 / 200 = 100 + 46 = 146 in integer arithmetic. It is
        // compared through & 0xff because 146 is stored as a negative byte.
        byte[] frame = {100, 100, 0, 0};
        Camera camera = ReflectionHelpers.getField(EMClient.getInstance().callManager(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(100 + 155 * 60 / 200, frame[0] & 0xff);
        Host.click(call.findViewById(R.id.vvb_back_btn));
        assertEquals(View.GONE, call.findViewById(R.id.eavc_special_effect_layout).getVisibility());

        Host.click(call.findViewById(R.id.img_refuse_handup));
        assertTrue(call.isFinishing());
        // Destroying the service is what restores normal audio mode and writes the call record, so
        // both are checked after it.
        Calls.destroy(service);
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) call.getSystemService(AudioManager.class)).getMode());
        EMMessage record = Calls.last(ME, PEER);
        assertTrue(record.getBooleanAttribute("is_video_call", false));
        assertTrue(Calls.text(record).startsWith("通话时长"));

        // The same test then takes an incoming call; answering moves the call manager to ACCEPTED
        // and shows the local preview.
        VideoCallActivity incoming = called();
        Host.click(incoming.findViewById(R.id.btn_answer_call));
        assertEquals(CallState.ACCEPTED, EMClient.getInstance().callManager().getCallState());
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.local_surface).getVisibility());
    }

    @Test
    public void phoneCallAsThePeerHangsUpIsRecordedOnce() {
        call();
        // The shared check in Calls drives a phone call that rings as the peer hangs up, using the
        // service captured by call().
        Calls.phoneRingsAsThePeerHangsUp(service);
    }

    @Test
    public void refusedCallIsRecordedAsRefused() {
        VideoCallActivity call = called();
        Host.click(call.findViewById(R.id.btn_refuse_call));
        assertTrue(call.isFinishing());
        Calls.destroy(service);
        EMMessage record = Calls.last(ME, PEER);
        // The record of a refused incoming call comes from the peer.
        assertEquals(PEER, record.getFrom());
        assertEquals("已拒绝", Calls.text(record));
    }

    @Test
    public void offlinePeerIsRedialledThenTheScreenCloses() {
        // The peer is set offline before dialling, and the listener counts each CONNECTING state
        // as one dial.
        EMServerStandIn.setOnline(PEER, false);
        AtomicInteger dialled = new AtomicInteger();
        EMClient.getInstance().callManager().addCallStateChangeListener((state, error) -> {
            if (state == CallState.CONNECTING) {
                dialled.incrementAndGet();
            }
        });
        VideoCallActivity call = call();
        Calls.idle();
        assertEquals(VideoActivity.CallingState.OFFLINE, VideoCallActivity.callingState);
        // Ticking the screen's timer to 15, 30 and 45 seconds redials each time, so the first dial
        // plus three redials gives 4. The screen stays open until the count reaches 61.
        for (int second : new int[]{15, 30, 45}) {
            Calls.tick(call, "timer", "timerTask", () -> ReflectionHelpers.getField(call, "timerCount"), second);
        }
        assertEquals(4, dialled.get());
        assertFalse(call.isFinishing());
        Calls.tick(call, "timer", "timerTask", () -> ReflectionHelpers.getField(call, "timerCount"), 61);
        assertTrue(call.isFinishing());
    }

    @Test
    public void callNotificationLeadsBackToTheRunningCall() {
        call();
        EMServerStandIn.peerAnswers();
        Calls.idle();
        // The foreground notification's content intent opens MainActivity, which starts
        // VideoCallSecondActivity for the running call; hanging up there finishes it.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Screens.open(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        VideoCallSecondActivity again = Screens.open(VideoCallSecondActivity.class, nextStarted());
        Host.click(again.findViewById(R.id.btn_hangup_call));
        assertTrue(again.isFinishing());
    }
}
