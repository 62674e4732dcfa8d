/*
 * Returns true only when the JPEG was written; null arguments, a directory that cannot be made, or
 * any I/O error give false, and errors are logged as warnings.
 */
package com.alibaba.triver.embed.video.video;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a frame as a JPEG into a directory (created when missing); a null frame writes nothing.
 */
public class BitmapSaver {

    public static boolean save(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null || dir == null || fileName == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // A file of the same name in that directory is overwritten.
            out = new FileOutputStream(new File(folder, fileName));
            // The result of compress is returned as is; quality 90 of 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        } finally {
            // Closing runs on every path, and a failing close does not change the returned result.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
