/*
 * Shows a video call that is already running. It attaches the local and remote surfaces to the
 * call manager and starts the timer from the service's elapsed time. A subscriber closes the
 * screen when the call disconnects. The static flags link this screen with the floating window: it
 * is hidden on creation, and on destroy it is shown again only if the call is still up, was not
 * hung up here, and no other screen suppressed it.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.media.EMCallSurfaceView;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.event.VideoCallStatusEvent;
import com.lanririo.guimi.globalmsg.FloatWindowUtil;
import com.lanririo.guimi.service.VideoCallService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen of a video call that is already running, opened again from the call's notification:
 * the two video views, the call's time going on, and hang up. Leaving it with the permission to
 * float keeps the call going in the floating timer.
 */
public class VideoCallSecondActivity extends VideoActivity {

    /**
     * Set on creation and never cleared in this class.
     */
    public static boolean isInCall;
    /** The screen is open; another screen that takes over sets suppressFloatWindow, so leaving floats no timer once. */
    public static boolean activityAlive;
    /**
     * Reset in onDestroy, so a suppression covers only one close.
     */
    public static boolean suppressFloatWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_second);
        isInCall = true;
        activityAlive = true;
        // Sent with false when the screen opens, so the floating timer goes away while the full
        // screen shows the call.
        EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));
        EventBus.getDefault().register(this);
        // The call manager renders the local camera into local_surface and the other side into
        // opposite_surface.
        EMClient.getInstance().callManager().setSurfaceView((EMCallSurfaceView) findViewById(R.id.local_surface),
                (EMCallSurfaceView) findViewById(R.id.opposite_surface));
        Chronometer chronometer = (Chronometer) findViewById(R.id.chronometer);
        // The base is moved back by the service's elapsed call time, turning seconds into
        // milliseconds, so the count continues. For example, callTime 90 makes it start at 01:30.
        chronometer.setBase(SystemClock.elapsedRealtime() - VideoCallService.callTime * 1000L);
        chronometer.start();
        findViewById(R.id.btn_hangup_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before ending the call, so onDestroy does not float a timer for a call that
                // was hung up here.
                VideoCallActivity.isCallActiveHangUp = true;
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (Exception e) {
                    // If endCall throws, the screen closes itself instead of waiting for a
                    // DISCONNECTED event.
                    finish();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallStatus(VideoCallStatusEvent event) {
        // Runs on the main thread; only DISCONNECTED closes the screen.
        if (event.callState == CallState.DISCONNECTED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Without the floating window permission, Back does nothing, since leaving would leave no
        // timer to return to the call.
        if (FloatWindowUtil.hasPermission(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // All three must hold: the service still has a call, it was not hung up here, and no other
        // screen suppressed the floating timer.
        if (VideoCallService.isVideoCall && !VideoCallActivity.isCallActiveHangUp && !suppressFloatWindow) {
            EventBus.getDefault().post(new VideoCallFloatWindowEvent(true));
        }
        activityAlive = false;
        suppressFloatWindow = false;
    }
}
