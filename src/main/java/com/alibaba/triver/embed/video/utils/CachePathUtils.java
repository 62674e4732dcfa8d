/*
 * Returns the absolute path of the app's external cache directory, or null when the context is
 * missing, external storage is not mounted, or the platform hands back no directory.
 */
package com.alibaba.triver.embed.video.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The cache directory for media the app records: the external cache when mounted, else null
 * (callers then use the internal cache).
 */
public class CachePathUtils {

    public static String getCachePath(Context context) {
        if (context == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        return dir == null ? null : dir.getAbsolutePath();
    }
}
