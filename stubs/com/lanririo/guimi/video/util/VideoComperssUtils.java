package com.lanririo.guimi.video.util;

import android.content.Context;

/**
 * Stand-in for the app's video transcoding module (not in the commit; its encoder can't be had):
 * makes the task that compresses a video at a level (1 to 3, higher for larger videos). The
 * stand-in's task copies the video, so the level selects nothing.
 */
public class VideoComperssUtils {

    public static VideoCompressAsynTask createCompressTask(Context context, String srcPath, String dstPath, int level) {
        return new VideoCompressAsynTask(srcPath, dstPath);
    }
}
