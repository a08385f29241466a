/*
 * Shows a video file in a PLVideoTextureView and lets the user send it. onCreate reads the path,
 * streaming flag, codec, recorder flag and orientation from the launching intent, and builds
 * player options through setOptions. It then attaches completion, error and info listeners, starts
 * playback, and pauses it 500 ms later. Recoverable errors go through sendReconnectMessage to
 * reconnectHandler, which reloads the path on the main thread; other errors close the screen.
 * Sending reads the clip duration, posts a SendSmallVideoEvent carrying the intent, and finishes.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SendSmallVideoEvent;
import com.lanririo.guimi.media.MediaController;
import com.lanririo.guimi.util.Tools;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class VideoPreviewActivity extends BaseActionBarActivity implements View.OnClickListener {
    private MediaController mediaController;
    private PLVideoTextureView videoView;
    /**
     * Most recent toast, kept so showToastTips can cancel it before showing the next one.
     */
    private Toast toast = null;
    private String videoPath = null;
    /**
     * Rotation in degrees, cycled by onClickRotate.
     */
    private int displayRotation = 0;
    private int playbackMode = 1;
    /**
     * Starts true and is cleared only in onResume; reconnectHandler reads it to decide between
     * retrying and finishing.
     */
    private boolean paused = true;
    /**
     * Replaced in onCreate by the intent extra, which defaults to 0 when missing.
     */
    private int liveStreaming = 1;
    private boolean isRecorder = false;
    private int videoOrientation;
    private ImageView playButton;
    private TextView sendButton;

    /**
     * Builds a fresh AVOptions and applies it to videoView. It is called once from onCreate with
     * the intent's codec, and again with 0 on a hardware decode failure, before the reconnect
     * reloads the path.
     */
    private void setOptions(int codec) {
        AVOptions options = new AVOptions();

        // Both timeouts are 10,000 ms.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        // the probe data used to fast find some codec parameters
        options.setInteger("probesize", 128 * 1024);
        // live streaming
        options.setInteger("live-streaming", liveStreaming);
        // Delay optimization is set only when liveStreaming is 1, so with the intent default of 0
        // it is left out.
        if (liveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }

        // 1 -> hw codec enable, 0 -> disable
        options.setInteger("mediacodec", codec);
        options.setInteger("start-on-prepared", 0);

        videoView.setAVOptions(options);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activty_video_preview);
        initTitle();
        // Bind the Widget's id
        videoView = (PLVideoTextureView) findViewById(R.id.VideoView);

        // Get the video path and codec from the intent
        videoPath = getIntent().getStringExtra("videoPath");

        videoPath = getIntent().getStringExtra("videoPath");
        liveStreaming = getIntent().getIntExtra("liveStreaming", 0);
        playButton = (ImageView) findViewById(R.id.avp_play_btn);
        sendButton = (TextView) findViewById(R.id.avp_send);
        sendButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The codec defaults to 2 when the extra is missing and goes to the mediacodec option
        // unchanged.
        int codec = getIntent().getIntExtra("mediaCodec", 2);
        setOptions(codec);

        isRecorder = getIntent().getBooleanExtra("is_recorder", false);
        // The extra is read under this exact key, so the sender must use the same spelling.
        videoOrientation = getIntent().getIntExtra("oritention", 0);
        mediaController = new MediaController(this, false, liveStreaming == 1);
        mediaController.controlsEnabled = false;
        videoView.setMediaController(mediaController);
        // Set the play error(or complete) listener
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setVideoPath(videoPath);

        if (isRecorder) {
            videoView.setDisplayAspectRatio(2);
        }
        // Let's start!
        videoView.start();

        // Playback starts and is paused 500 ms later, leaving the player paused until the play
        // button calls start again.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.pause();
            }
        }, 500);

    }


    void initTitle() {
        getTitleBar().display(5);
        getTitleBar().getTitleText().setText("视频预览");

        getTitleBar().getRightText().setText("发送");
        getTitleBar().getLeftButton().setOnClickListener(this);
        getTitleBar().getRightButton().setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dropping the reference means showToastTips will not cancel a toast shown before the
        // pause.
        toast = null;
        // Pause the player while the activity is paused
        videoView.pause();
        // With paused set, a pending reconnect message finishes the activity instead of reloading.
        paused = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the player when the activity is destroyed
        videoView.stopPlayback();
    }

    public void onClickRotate(View view) {
        // Cycles 0, 90, 180, 270, then back to 0.
        displayRotation = (displayRotation + 90) % 360;
        videoView.setDisplayOrientation(displayRotation);
    }

    /**
     * Errors flagged for reconnect schedule a retry through sendReconnectMessage. Every other case
     * finishes the activity, including MEDIA_ERROR_UNKNOWN, which shows no toast.
     */
    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_IO_ERROR:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case PLMediaPlayer.ERROR_CODE_PREPARE_TIMEOUT:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.ERROR_CODE_HW_DECODE_FAILURE:
                    // fall back to software decoding
                    setOptions(0);
                    isNeedReconnect = true;
                    break;
                case PLMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                finish();
            }
            // Return true means the error has been handled
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // Restarting 50 ms after completion makes the preview loop.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.start();
                }
            }, 50);
        }
    };

    /**
     * Bound to the main looper, so the view calls below run on the UI thread. Only message 1 is
     * handled.
     */
    protected Handler reconnectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // A paused activity, or Tools.isPlaybackAvailable() returning false, ends the
                // preview instead of retrying.
                if (paused || !Tools.isPlaybackAvailable()) {
                    finish();
                    return;
                }

                // With no network the message is re-queued, so this retries every 500 ms until the
                // network returns, the activity pauses or Tools.isPlaybackAvailable() refuses.
                if (!Tools.isNetworkAvailable(VideoPreviewActivity.this)) {
                    sendReconnectMessage();
                    return;
                }

                // Setting the path again and starting is the actual reconnect, and it uses
                // whatever options setOptions last applied.
                videoView.setVideoPath(videoPath);
                videoView.start();
            }
        }
    };

    /**
     * A value of -1 means no orientation has arrived yet; infoListener sets it once.
     */
    private int initialOrientation = -1;


    private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            Log.i("aoyjOritention", extra + "  " + what);
            // Only the first info event with what equal to 10001 is used. Its extra is treated as
            // degrees and the display is set to 360 minus it; for example, extra 90 gives 270.
            if (what == 10001 && initialOrientation < 0) {
                initialOrientation = extra;
                // The view change is posted to the UI thread because player callbacks are not
                // assumed to arrive there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setDisplayOrientation(360 - initialOrientation);
                        // The listener then removes itself, so later info events are ignored.
                        videoView.setOnInfoListener(null);
                    }
                });
            }
            return false;
        }
    };


    /**
     * Safe to call from player callbacks because the work is posted to the UI thread. The previous
     * toast is cancelled, so only the newest message stays visible.
     */
    private void showToastTips(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(VideoPreviewActivity.this, tips, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Clearing the handler first keeps at most one reconnect pending, so several errors within 500
     * ms collapse into one retry.
     */
    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.sendMessageDelayed(reconnectHandler.obtainMessage(1), 500);
    }

    @Override
    public void onClick(View v) {
        // The title bar's left button closes the preview; its right button and avp_send both send
        // the video.
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_view:
                // The clicked view is disabled so a second tap cannot post the video twice before
                // finish runs.
                v.setEnabled(false);
                sendVideoMessage(videoPath);
                break;
            case R.id.avp_play_btn:
                videoView.start();
                // The overlay button is hidden once playback resumes.
                playButton.setVisibility(View.GONE);
                break;
            case R.id.avp_send:
                v.setEnabled(false);
                sendVideoMessage(videoPath);
                break;
        }
    }

    /**
     * Reads the clip duration in milliseconds from the file's metadata, attaches it to the event,
     * then closes the screen with result code 313.
     */
    private void sendVideoMessage(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        int dur = Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            media.release();
        } catch (IOException e) {
            // The duration is read already; a failed release changes nothing here.
        }
        // putExtra adds path and dur to this activity's own launching intent and returns it, so
        // the event also carries every original extra.
        Intent intent = getIntent().putExtra("path", path).putExtra("dur", dur);
        EventBus.getDefault().post(new SendSmallVideoEvent(intent));
        setResult(313);
        finish();
    }
}
