/*
 * Holds a call screen's static call state, fields for the other party and the order for subclasses
 * to use, and the sound helpers. playMakeCallSoundsMediaPlayer releases any earlier ringtone, then
 * keeps the looping MediaPlayer that playRingtone returns, so only one rings. stopCallSounds
 * releases it and does nothing when none rings. The speaker methods need onCreate to have fetched
 * the AudioManager.
 */
package com.lanririo.guimi.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;

import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;

/**
 * The base of the voice call screen: how the call stands (which the voice call service reads for
 * the call's record), the other party and the call's order, the ringing and the loudspeaker.
 */
public class CallActivity extends BaseActivity {

    /** How a call stands or ended. */
    public enum CallingState { NORMAL, CANCED, REFUESD, BEREFUESD, OFFLINE, BUSY, NORESPONSE, UNANSWERED, VERSION_NOT_SAME }

    /**
     * Static so it outlives the screen; it starts as CANCED until a call records another outcome.
     */
    public static CallingState callingState = CallingState.CANCED;
    public static boolean isComingCall;
    /** The id of the call's record in the conversation. */
    public static String messageId;

    /** The other party's chat user name. */
    protected String username;
    protected String freeOrderNo;
    protected String orderNo;
    protected DiDiOrder didiOrder;
    protected boolean needPay;
    protected Userinfo userinfo;
    protected AudioManager audioManager;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    protected void openSpeakerOn() {
        // Communication mode is set for both on and off, so the speaker route applies to call
        // audio.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    protected void closeSpeakerOn() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /** Rings the phone's ringtone until the call is answered or over; none if it can't be played. */
    protected void playMakeCallSoundsMediaPlayer() {
        stopCallSounds();
        player = playRingtone(this);
    }

    protected void stopCallSounds() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    static MediaPlayer playRingtone(android.content.Context context) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setLooping(true);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }
}
