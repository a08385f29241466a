package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController.MediaPlayerControl;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;

/**
 * Stand-in for the PLDroid player's video view (the SDK is not served): plays a file or URL with
 * Android's own MediaPlayer onto a TextureView, with the SDK's options, listeners and error codes,
 * display ratios (0 origin, 1 fit, 2 paved, 3 16:9, 4 4:3), rotation, mirroring and a cover view
 * shown until the first frame. Android's player applies the video's own rotation itself.
 */
public class PLVideoTextureView extends FrameLayout implements MediaPlayerControl, TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepareTimeout = () -> reportError(PLMediaPlayer.ERROR_CODE_PREPARE_TIMEOUT);
    private AVOptions options = new AVOptions();
    private PLMediaPlayer player;
    private boolean prepared;
    private boolean startWanted;
    private Surface surface;
    private View coverView;
    private IMediaController controller;
    private int aspectRatio = 1;
    private PLMediaPlayer.OnCompletionListener completionListener;
    private PLMediaPlayer.OnErrorListener errorListener;
    private PLMediaPlayer.OnInfoListener infoListener;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(prepared);
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    /** Opens the video and prepares it; errors reach the error listener, as the SDK reports them. */
    public void setVideoPath(String path) {
        release();
        player = new PLMediaPlayer();
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnVideoSizeChangedListener((mp, width, height) -> requestLayout());
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(player);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(PLMediaPlayer.errorCode(what, extra, options.getInteger(AVOptions.KEY_MEDIACODEC, 0)));
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && coverView != null) {
                coverView.setVisibility(GONE);
            }
            return infoListener != null && infoListener.onInfo(player, what, extra);
        });
        player.setSurface(surface);
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            handler.post(() -> reportError(PLMediaPlayer.ERROR_CODE_INVALID_URI));
            return;
        }
        player.prepareAsync();
        handler.postDelayed(prepareTimeout, options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10000));
    }

    private void onPrepared() {
        handler.removeCallbacks(prepareTimeout);
        prepared = true;
        if (controller != null) {
            controller.setEnabled(true);
        }
        requestLayout();
        if (startWanted || options.getInteger(AVOptions.KEY_START_ON_PREPARED, 1) != 0) {
            start();
        }
    }

    /** The player is dropped on an error: only a new setVideoPath plays again. */
    private void reportError(int errorCode) {
        PLMediaPlayer failed = player;
        release();
        if (errorListener != null) {
            errorListener.onError(failed, errorCode);
        }
    }

    private void release() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWanted = false;
    }

    @Override
    public void start() {
        startWanted = true;
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        startWanted = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        release();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Fixed at 100 once prepared in this stub, not the share of the media actually buffered
        // that MediaPlayerControl asks for.
        return prepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player == null ? 0 : player.getAudioSessionId();
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setDisplayOrientation(int degrees) {
        textureView.setRotation(degrees);
    }

    public void setMirror(boolean mirror) {
        textureView.setScaleX(mirror ? -1 : 1);
    }

    /** Sizes the picture for the display ratio: fit letterboxes, paved fills and crops. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float ratio = aspectRatio == 3 ? 16f / 9 : aspectRatio == 4 ? 4f / 3 : (float) videoWidth / videoHeight;
        int pictureWidth = width;
        int pictureHeight = height;
        if (aspectRatio == 0) {
            pictureWidth = videoWidth;
            pictureHeight = videoHeight;
        } else if ((ratio > (float) width / height) == (aspectRatio != 2)) {
            pictureHeight = Math.round(width / ratio);
        } else {
            pictureWidth = Math.round(height * ratio);
        }
        textureView.measure(MeasureSpec.makeMeasureSpec(pictureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(pictureHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
