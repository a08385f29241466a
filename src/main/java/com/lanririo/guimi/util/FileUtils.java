/*
 * Locates the app's files: the picture and video folders, a fresh cache file for crop output, and
 * a file's size in a chosen unit.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The app's picture folder, on shared storage or in the app's own files. */
    public static File getImageDir(Context context, boolean external) {
        File dir = external ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                : new File(context.getFilesDir(), "images");
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        dir.mkdirs();
        return dir;
    }

    /** A new file for the output of a crop. */
    public static Uri getCropOutputUri(Context context) {
        // The name comes from the current milliseconds, so two calls in the same millisecond get
        // the same file; the file itself is not created here.
        return Uri.fromFile(new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /** A file's size in a unit: 1 bytes, 2 KB, 3 MB, 4 GB; 0 for a missing file. */
    public static double getFileSize(String path, int unit) {
        // Divides by 1024 to the power of unit minus 1: 3,145,728 bytes in unit 3 gives 3,145,728
        // / 1,048,576 = 3.0.
        return new File(path).length() / Math.pow(1024, unit - 1);
    }

    /** The app's folder for videos (the caller makes it). */
    public static File getVideoDir(Context context) {
        return new File(context.getFilesDir(), "video");
    }
}
