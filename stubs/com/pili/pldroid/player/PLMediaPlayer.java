package com.pili.pldroid.player;

import android.media.MediaPlayer;

/**
 * Stand-in for the PLDroid media player (the SDK is not served): Android's own MediaPlayer, with
 * the SDK's listener types and error codes. PLVideoTextureView drives it.
 */
public class PLMediaPlayer extends MediaPlayer {

    public static final int MEDIA_ERROR_UNKNOWN = -1;
    public static final int ERROR_CODE_INVALID_URI = -2;
    public static final int ERROR_CODE_IO_ERROR = -5;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = -110;
    public static final int ERROR_CODE_PREPARE_TIMEOUT = -2001;
    public static final int ERROR_CODE_HW_DECODE_FAILURE = -2003;

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    /**
     * The SDK's error code for an error Android's player reports. A file the platform cannot decode
     * is a hardware decoding failure while hardware decoding is on (the app then retries in
     * software); in software it is an unknown error.
     */
    public static int errorCode(int what, int extra, int mediaCodec) {
        switch (extra) {
            case MEDIA_ERROR_IO:
                return ERROR_CODE_IO_ERROR;
            case MEDIA_ERROR_TIMED_OUT:
                return ERROR_CODE_CONNECTION_TIMEOUT;
            case MEDIA_ERROR_MALFORMED:
            case MEDIA_ERROR_UNSUPPORTED:
                return mediaCodec != 0 ? ERROR_CODE_HW_DECODE_FAILURE : MEDIA_ERROR_UNKNOWN;
            default:
                return MEDIA_ERROR_UNKNOWN;
        }
    }
}
