package com.lanririo.guimi.video.util;

import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the app's video transcoding task (the encoder can't be had): in the background it
 * copies the video unchanged to the output, so the output exists and is no larger than the
 * source; it stops early when cancelled or stopped, and reports on the main thread whether the
 * output is complete.
 */
public class VideoCompressAsynTask extends AsyncTask<Void, Void, Boolean> {

    public interface OnCompressFinishlistener {
        void onCompressFinish(boolean result);
    }

    private final String srcPath;
    private final String dstPath;
    private volatile boolean stopped;
    private OnCompressFinishlistener listener;

    VideoCompressAsynTask(String srcPath, String dstPath) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public void setOnCompressFinishListener(OnCompressFinishlistener listener) {
        this.listener = listener;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** Drops the listener: a task that still finishes reports to nobody. */
    public void release() {
        listener = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (stopped || isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onCompressFinish(result);
        }
    }
}
