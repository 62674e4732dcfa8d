/*
 * Registers a video file with the device media library. insertVideo checks that the file exists,
 * copies it into a folder named after the app package under the public Pictures directory, and
 * falls back to the source path when the copy fails. It then builds a MediaStore row for that
 * file, inserts it into the external video table and broadcasts a media-scan request for it.
 * saveVideo is a shortcut that passes no width or height. scanFile only sends the scan broadcast.
 * A creation time of zero or less is replaced by the current time everywhere.
 */
package com.alibaba.triver.embed.video.video;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaStoreHelper {
    /**
     * Log tag used when fileExists reports a missing path.
     */
    public static final String TAG = MediaStoreHelper.class.getSimpleName();

    public static void saveVideo(Context context, String path, long creationTimestamp, long duration) {
        // Width and height of 0 reach insertVideo, which writes only positive sizes, so no size
        // columns are stored.
        insertVideo(context, path, creationTimestamp, 0, 0, duration);
    }

    public static void scanFile(Context context, String path) {
        // A missing file is logged by fileExists and no broadcast is sent.
        if (!fileExists(path)) return;
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));

        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }

    //创建视频内容值
    private static ContentValues buildVideoValues(String path, long creationTimestamp) {
        // Builds the columns shared by every video row: title and display name both come from the
        // file name, and the size is read from disk at call time, so it must run after the copy
        // has finished.
        ContentValues values = new ContentValues();
        File file = new File(path);

        long creationTime = resolveTime(creationTimestamp);
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        // These two date columns are in seconds, so the millisecond time is divided by 1000; for
        // example, 5,500 ms becomes 5.
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, creationTime / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, creationTime / 1000);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return values;
    }
    //插视频MediaStore，并广播添加信息到媒体库
    public static void insertVideo(Context context, String videoPath, long creationTimestamp, int width, int height, long duration) {
        if (!fileExists(videoPath)) return;
        //复制视频文件到应用的公共目录
        long creationTime = resolveTime(creationTimestamp);
        String copiedVideoPath = copyToGallery(context, videoPath, creationTime);
        // An empty result means the copy could not be made, so the original file is registered
        // instead.
        if (TextUtils.isEmpty(copiedVideoPath)) {
            copiedVideoPath = videoPath;
        }

        ContentValues values = buildVideoValues(copiedVideoPath, creationTime);
        // DATE_TAKEN stays in milliseconds, unlike the second-based date columns set in
        // buildVideoValues.
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, creationTime);
        //设置视频时长
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        //设置视频的宽高信息
        if (Build.VERSION.SDK_INT > 16) {
            if (width > 0) {
                values.put(MediaStore.Video.VideoColumns.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
            }
        }
        //设置视频MIME类型
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE,
                getVideoMimeType(copiedVideoPath));

        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(copiedVideoPath));
        context.sendBroadcast(scanIntent);
    }

    //复制视频文件到公共区域
    private static String copyToGallery(Context context, String path, long creationTime) {
        // The destination is Pictures/<package name>/<creationTime><ext>. mkdir creates one level
        // only, so this fails if Pictures is missing. A copy that throws is logged, and an empty
        // string is returned.
        final String storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        // One subfolder per app package keeps copies from different apps apart.
        File galleryDir = new File(storagePath, context.getPackageName());

        if (!galleryDir.exists() && !galleryDir.mkdir()) {
            return "";
        }

        // The name is the creation time plus a lowercase extension; for example, time 1234 and
        // source "clip.3GP" give "1234.3gp".
        File copyFile = new File(galleryDir, creationTime + getVideoExtension(path));
        try {
            copyFile(path, copyFile.getPath());
        } catch (IOException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return "";
        }
        return copyFile.getAbsolutePath();
    }
    //复制指定路径的文件
    private static void copyFile(String oldPath, String tempPath) throws IOException {
        // Copies in 1024-byte chunks. If the source file does not exist, nothing is written and no
        // exception is thrown.
        int bytesum = 0;
        int byteread = 0;
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            InputStream inputStream = new FileInputStream(oldPath);
            FileOutputStream fileOutputStream = new FileOutputStream(tempPath);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((byteread = inputStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    fileOutputStream.write(buffer, 0, byteread);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            } finally {
                inputStream.close();
                fileOutputStream.close();
            }
        }
    }
    //判断是否为相机路径
    private static boolean isCameraPath(String path) {
        // Case-insensitive substring test, so any path containing "dcim" or "camera" anywhere
        // matches.
        return path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera");
    }

    private static String getImageMimeType(String imagePath) {
        // The suffix is matched case-insensitively and without the dot; "photo.PNG" gives
        // image/png, and an unknown suffix falls back to image/jpeg.
        imagePath = imagePath.toLowerCase();
        if (imagePath.endsWith("jpg") || imagePath.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (imagePath.endsWith("png")) {
            return "image/png";
        } else if (imagePath.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }
    //设置视频Mime信息
    private static String getVideoMimeType(String videoPath) {
        // "a.3GP" gives video/3gp; every other suffix, such as ".mov", is reported as video/mp4.
        videoPath = videoPath.toLowerCase();
        if (videoPath.endsWith("mp4") || videoPath.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (videoPath.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }
    //获取个视频的扩展名
    private static String getVideoExtension(String videoPath) {
        // Mirrors the MIME mapping, so a copied file's extension and its registered MIME type
        // agree.
        videoPath = videoPath.toLowerCase();
        if (videoPath.endsWith("mp4") || videoPath.endsWith("mpeg4")) {
            return ".mp4";
        } else if (videoPath.endsWith("3gp")) {
            return ".3gp";
        }
        return ".mp4";
    }

    private static long resolveTime(long time) {
        // Zero or a negative value is read as "not given" and replaced by the current time in
        // milliseconds.
        return time <= 0 ? System.currentTimeMillis() : time;
    }

    private static boolean fileExists(String path) {
        File f = new File(path);
        boolean exist = f.exists();
        if (!exist) {
            // Missing files are logged as errors before false is returned.
            RVLogger.e(TAG,"文件不存在 path = " + path);
        }
        return exist;
    }
}
