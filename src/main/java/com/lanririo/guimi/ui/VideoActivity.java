/*
 * Shared base of the video call screens. It holds the static call state and call record id, the
 * order and payment fields, the sound objects, and a permission check that runs a callback once
 * all requested permissions are granted. requestAccess either runs the callback at once or keeps
 * it until onRequestPermissionsResult.
 */
package com.lanririo.guimi.ui;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.app.ActivityCompat;

import com.lanririo.guimi.vo.gson.DiDiOrder;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The base of the video call screens: how the call stands (which the video call service reads
 * for the call's record), the call's order, the ringing and the permissions a video call needs.
 */
public class VideoActivity extends BaseActivity {

    /** How a call stands or ended. */
    public enum CallingState { NORMAL, CANCED, REFUESD, BEREFUESD, OFFLINE, BUSY, NORESPONSE, UNANSWERED, VERSION_NOT_SAME }

    /** Runs once the permissions asked for are granted. */
    public interface PermissionCallback {
        void doAfterGetPermission();
    }

    /**
     * Request code that links the permission result back to requestAccess.
     */
    private static final int REQUEST_ACCESS = 260;

    /**
     * Static, so the state outlives each call screen and can be read outside it; it starts as
     * CANCED.
     */
    public static CallingState callingState = CallingState.CANCED;
    /** The id of the call's record in the conversation. */
    public static String callMsgId;

    protected boolean isComingCall;
    protected String freeOrderNo;
    protected String diDiOrderNo;
    protected boolean needPay;
    protected DiDiOrder diDiOrder;
    protected SoundPool soundPool;
    protected MediaPlayer player;
    private PermissionCallback permissionCallback;

    /**
     * If the permissions are already held, the callback runs synchronously inside this call.
     * Otherwise only the latest callback is kept, so a second request before the answer replaces
     * the first.
     */
    protected void requestAccess(String[] permissions, PermissionCallback callback) {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            callback.doAfterGetPermission();
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, permissions, REQUEST_ACCESS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial drops the pending callback without running it.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The request code check keeps permission results for other requests of a subclass from
        // running the callback.
        if (requestCode == REQUEST_ACCESS && permissionCallback != null) {
            permissionCallback.doAfterGetPermission();
        }
    }

    /** Rings the phone's ringtone until the call is answered or over; none if it can't be played. */
    protected void playMakeCallSoundsMediaPlayer() {
        // The null check stops repeated calls from starting a second ringtone. If playRingtone
        // gave null, the next call tries again.
        if (player == null) {
            player = CallActivity.playRingtone(this);
        }
    }
}
