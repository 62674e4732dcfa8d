/*
 * Resolves directory paths for video files as strings that always end with a separator, so callers
 * append file names directly. getStoragePath chooses the root, getRecordDir adds the "video" sub
 * directory to it and creates it on disk, and toFileName builds a timestamped name to place inside
 * it.
 */
package com.alibaba.triver.embed.video.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where recorded and cut videos go: the app's external files directory when there is one, the
 * internal files directory otherwise. Directory paths end with a separator.
 */
public class VideoPathUtils {
    public static final String DEFAULT_FILE_NAME = "VID";
    public static final String DEFAULT_SUB_DIR = "video";

    /** The app's storage root, ending with a separator, or null without a context. */
    public static String getStoragePath(Context context) {
        if (context == null) {
            return null;
        }
        File dir = null;
        // External storage is used only while mounted; getExternalFilesDir can still return null,
        // so the internal files directory is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Same result as getStoragePath.
     */
    public static String getRootDirectory(Context context) {
        return getStoragePath(context);
    }

    /** A sub directory name ending with a separator. */
    public static String getSubDirectory(String name) {
        return name + File.separator;
    }

    /** The directory recordings are written to (created here), or null when it cannot be made. */
    public static String getRecordDir(Context context) {
        String root = getStoragePath(context);
        if (root == null) {
            return null;
        }
        // root already ends with a separator and getSubDirectory adds one, e.g. "/data/.../files/"
        // + "video/".
        File dir = new File(root + getSubDirectory(DEFAULT_SUB_DIR));
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** A unique mp4 file name: the prefix and the current time, e.g. VID_20240101_120000.mp4. */
    public static String toFileName(String prefix) {
        // Locale.US keeps the digits ASCII on any device locale; the name changes once per second,
        // e.g. prefix "VID" gives "VID_20240101_120000.mp4".
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return prefix + "_" + time + ".mp4";
    }
}
