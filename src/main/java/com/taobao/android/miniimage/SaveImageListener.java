/*
 * Receives the bytes that saveImage downloads and stores them as a picture, then reports the
 * outcome through the adapter. Only onData acts; the start, response, progress and error callbacks
 * are empty, so a failed download gets no reply from this class. Below Android Q the bytes go to a
 * file in a DCIM subfolder named after the package. That file is then registered with MediaStore
 * and announced to the media scanner. On Q, including its preview builds,
 * MediaSaver.saveImageBytes does the saving.
 */
package com.taobao.android.miniimage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.miniimage.media.MediaSaver;
import com.taobao.windmill.module.base.Status;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class SaveImageListener implements com.taobao.windmill.service.NetworkService.NetworkCallback {

    private static final String TAG = "HttpListener";

    private JSContextAdapter adapter;

    SaveImageListener(JSContextAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(int code, Map<String, List<String>> headers) {

    }

    public void onProgress(int progress) {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onData(String url, byte[] data) {
        // Storage must report exactly "mounted"; any other state, including read-only, is reported
        // as missing permission with code 15.
        if (isExternalStorageMounted()) {
            // isSDAvaialdble
            Context context = adapter.getContext();
            if (data != null && context != null) {
                // The codename check sends Q preview builds, whose SDK_INT is still below Q, to
                // the MediaSaver branch as well.
                if (!TextUtils.equals("Q", Build.VERSION.CODENAME) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File file = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), context.getPackageName());
                    boolean isFileCreated = true;
                    // mkdir creates only the last folder; if the folder neither exists nor can be
                    // made, the failure is reported as missing permission.
                    if (!file.exists() && !file.mkdir()) {
                        isFileCreated = false;
                    }
                    if (isFileCreated) {
                        writeToFile(data, file);
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("error", ImageBridge.ERROR_CODE_NO_PERMISSION_OPEN_ALBUM);
                        result.put("msg", "No permission to write during image.saveImage");
                        adapter.failed(Status.NO_PERMISSION, result);
                    }
                } else {
                    if (MediaSaver.saveImageBytes(context, data)) {
                        adapter.success();
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("error", ImageBridge.ERROR_CODE_FAIL_SAVE_PICTURE);
                        result.put("msg", "save failure on android Q");
                        adapter.failed(Status.EXCEPTION, result);
                    }
                }
            } else {
                JSONObject result = new JSONObject();
                result.put("error", ImageBridge.ERROR_CODE_FAIL_SAVE_PICTURE);
                result.put("msg", "Http response is null or Android Context is null");
                adapter.failed(Status.EXCEPTION, result);
            }
        } else {
            JSONObject result = new JSONObject();
            result.put("error", ImageBridge.ERROR_CODE_NO_PERMISSION_OPEN_ALBUM);
            result.put("msg", "No permission to write during image.saveImage");
            adapter.failed(Status.NO_PERMISSION, result);
        }
    }

    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void writeToFile(final byte[] data, File file) {
        // The name is the current time in milliseconds plus an extension sniffed from the bytes,
        // giving names like <millis>.jpg, or no extension when the type is unknown.
        File f = new File(file, Long.toString(System.currentTimeMillis())
                + getFileExtension(data));


        try {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
            try {
                out.write(data);
                out.flush();
                // insertPicToAlbum catches its own errors, so success is reported whenever the
                // write and flush succeed.
                insertPicToAlbum(f);
                adapter.success(new ArrayMap<>());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            JSONObject result = new JSONObject();
            result.put("error", ImageBridge.ERROR_CODE_FAIL_SAVE_PICTURE);
            result.put("msg", Log.getStackTraceString(e));
            adapter.failed(Status.EXCEPTION, result);
        }
    }

    /**
     * Adds a MediaStore row pointing at the file's path and broadcasts a media scan for it so
     * gallery apps list it. The MIME type is set to image/jpeg whatever extension the file
     * received.
     */
    private void insertPicToAlbum(File destFile) {
        try {
            // to refresh album
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, destFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            adapter.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Uri uri = Uri.fromFile(destFile);
            adapter.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            Log.e(TAG, "insertPicToAlbum fail:", e);
        }

    }

    /**
     * Decodes only the header to read outMimeType: image/jpeg becomes .jpg and image/png becomes
     * .png. Null, empty or undecodable data yields an empty extension.
     */
    private String getFileExtension(byte[] data) {
        String extension = "";

        try {
            if (data == null || data.length == 0) {
                return "";
            }

            final String jpgPrefix = "jpeg";

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            final String mimeType = options.outMimeType;
            if (!TextUtils.isEmpty(mimeType)) {
                // A MIME type shorter than "image/" makes substring throw, which the catch turns
                // into an empty extension.
                final String fileType = mimeType.substring("image/".length());
                switch (fileType) {
                    case jpgPrefix:
                        extension = ".jpg";
                        break;
                    default:
                        extension = "." + fileType;
                        break;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return extension;
    }

}
