/*
 * Static helpers for reading video metadata, checking files, parsing numbers with fallbacks and
 * converting screen units. Failures are mostly turned into fallback values instead of exceptions:
 * 0 for a missing video or an unparsable float, and -1 for an unparsable long. getVideoRotation
 * lets retriever errors propagate.
 */
package com.alibaba.triver.embed.video.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;

/**
 * 视频相关工具类
 */

public class VideoUtils {
    /**
     * 获取视频时长
     */
    public static long getVideoDuration(String path) {
        // Returns 0 for a missing file or any exception, and -1 when the duration text cannot be
        // parsed.
        long duration = 0;
        try {
            File file = new File(path); // 获取视频文件
            if (!file.exists()) {
                return duration;
            }
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            duration = parseLong(value);
        } catch (Exception e) {
            // ingore
        }
        return duration;
    }

    /**
     * Returns the rotation text as reported, such as "90", which may be null; a bad path makes
     * setDataSource throw to the caller.
     */
    public static String getVideoRotation(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);
        String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        RVLogger.d("getVideoInf", "rotation:" + rotation);
        try { mediaMetadataRetriever.release(); } catch (java.io.IOException ignored) { }
        return rotation;
    }

    public static boolean fileExists(String path) {
        // Any exception, including one for a null path, yields false.
        boolean exists = false;
        try {
            File file = new File(path);
            exists = file.exists();
        } catch (Exception e) {
            // ignore
        }
        return exists;
    }

    public static float parseFloat(String value) {
        // Null or non-numeric text gives 0f.
        float result = 0f;
        try {
            result = Float.valueOf(Float.parseFloat(value));
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    public static long parseLong(String value) {
        // Null or non-numeric text gives -1, and a warning is logged.
        long result = -1;
        try {
            result = Long.valueOf(value).longValue();
        } catch (NumberFormatException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return result;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) ((float) dp * density + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        // Both size helpers read the default display's metrics in pixels through the window
        // service.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

}
