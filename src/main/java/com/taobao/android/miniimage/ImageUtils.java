/*
 * Bridges a JS context to native image features: opening a preview page, launching the camera or
 * album picker, and helpers for turning drawables into bitmaps and writing bitmaps to files. Each
 * public entry point reports its outcome through the JSContextAdapter's success or failed call.
 * getCompressFormat and getJpegQuality supply the format and quality for saveBitmapToFile, and
 * getJpegQuality falls back to getNetworkQuality when the requested level is outside 0 to 3. The
 * helpers share no mutable state; the constants only map quality levels to compression
 * percentages.
 */
package com.taobao.android.miniimage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.miniimage.ui.SimpleImagePreviewActivity;
import com.taobao.android.pissarro.external.AspectRatio;
import com.taobao.android.pissarro.external.Config;
import com.taobao.android.pissarro.external.IService;
import com.taobao.android.tao.pissarro.WrapperPissarroService;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.rt.runtimepermission.PermissionProposer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Compression percentages that getJpegQuality picks from for levels 3, 2, 1 and 0.
     */
    private static final int QUALITY_MAX = 100;
    private static final int QUALITY_HIGH = 90;
    private static final int QUALITY_MEDIUM = 75;
    private static final int QUALITY_LOW = 50;

    public static void openImagePreview(final JSContextAdapter contextAdapter, JSONArray images, int currentIndex) {
        final String key_imgIndex = "imgIndex";
        final String key_imgPath = "imgPath";
        final String baseUrl = "http://h5.example/rate/imagepreview.htm?imgData=";
        //拼接图片预览url
        JSONObject obj = new JSONObject();
        obj.put(key_imgIndex, currentIndex);
        obj.put(key_imgPath, images);
        String preference = baseUrl + obj.toJSONString();
        //启动activity，展示图片预览页
        Intent i = new Intent(contextAdapter.getContext(), SimpleImagePreviewActivity.class);
        i.setData(Uri.parse(preference));
        contextAdapter.getContext().startActivity(i);

        // Success is reported as soon as the activity is started, not when the preview closes, and
        // it carries an empty payload.
        contextAdapter.success(new HashMap<>());
    }

    public static void openImageChooser(final JSContextAdapter contextAdapter, boolean isCamera, boolean isAlbum, boolean enableFilter, boolean enableClip, int aspectRatioWidth, int aspectRatioHeight, int maxSelectCount) {
        final IService service = new WrapperPissarroService(contextAdapter.getContext());
        final Config config = new Config.Builder()
                .setMultiple(maxSelectCount != 1)
                .setDefinitionMode(2)
                .setEnableFilter(enableFilter)
                .setAspectRatio(new AspectRatio(aspectRatioWidth, aspectRatioHeight))
                .setEnableSticker(false)
                .setEnableGraffiti(false)
                .setEnableMosaic(false)
                .setEnableClip(enableClip)
                .setMaxSelectCount(maxSelectCount)
                .build();

        // Camera access is requested before any camera screen opens. When isAlbum is also true,
        // the camera-or-album screen is used. A denied permission ends the call with
        // NO_PERMISSION, and the picker is never opened.
        if (isCamera) {
            //去相机界面
            final String[] camera = new String[]{Manifest.permission.CAMERA};
            PermissionProposer.buildPermissionTask(contextAdapter.getActivity(), camera).
                    setTaskOnPermissionGranted(new Runnable() {
                        @Override
                        public void run() {
                            if (isAlbum) {
                                service.openCameraOrAlbum(config, new ImageChooseCallback(contextAdapter));
                            } else {
                                service.openCamera(config, new ImageChooseCallback(contextAdapter));
                            }
                        }
                    }).
                    setTaskOnPermissionDenied(new Runnable() {
                        @Override
                        public void run() {
                            contextAdapter.failed(Status.NO_PERMISSION, new JSONObject());
                        }
                    }).execute();
        } else if (isAlbum) {
            //去相册界面
            service.openAlbum(config, new ImageChooseCallback(contextAdapter));
        } else {
            // Reached only when both flags are false, so the call fails with PARAM_ERR and no
            // screen is shown.
            Map<String, Object> d = new HashMap<>();
            d.put("msg", "sourceType is wrong, neither of camera or album is detected");
            contextAdapter.failed(Status.PARAM_ERR, d);
        }
    }

    static int getJpegQuality(int quality, Context context) {
        // Maps a level to a percentage: 3 gives 100, 2 gives 90, 1 gives 75 and 0 gives 50. Any
        // other value, such as -1, lets the current network decide.
        switch (quality) {
            case 3:
                return QUALITY_MAX;
            case 2:
                return QUALITY_HIGH;
            case 1:
                return QUALITY_MEDIUM;
            case 0:
                return QUALITY_LOW;
            default:
                return getNetworkQuality(context);
        }
    }

    @Nullable
    static Bitmap.CompressFormat getCompressFormat(String originPath, JSContextAdapter contextAdapter) {
        Bitmap.CompressFormat format = null;
        final String ext_jpeg = ".jpeg";
        final String ext_jpg = ".jpg";
        final String ext_png = ".png";
        final String ext_webp = ".webp";

        // The path is lowercased with Locale.ROOT so that, for example, "photo.JPG" matches ".jpg"
        // and yields JPEG whatever the device locale is.
        originPath = originPath.toLowerCase(Locale.ROOT);
        if (originPath.endsWith(ext_jpg) || originPath.endsWith(ext_jpeg)) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (originPath.endsWith(ext_png)) {
            format = Bitmap.CompressFormat.PNG;
        } else if (originPath.endsWith(ext_webp)) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            // An unrecognised extension reports PARAM_ERR to the adapter here and returns null, so
            // callers only need to check for null.
            Map<String, Object> d = new HashMap<>();
            d.put("msg", "image type is none of jpeg/jpg/web/png .");
            contextAdapter.failed(Status.PARAM_ERR, d);
        }

        return format;
    }

    @Nullable
    static String saveBitmapToFile(JSContextAdapter contextAdapter, int quality, File newFileRoot, Bitmap bitmap, Bitmap.CompressFormat format, boolean needRecycle) {
        String newSavePath = null;
        // A null format skips the write and returns null without reporting anything further, so a
        // null from getCompressFormat leads to just one failure report.
        if (null != format) {
            try {
                // The file is named with a random UUID and has no extension.
                File newFile = new File(newFileRoot, UUID.randomUUID().toString());
                BufferedOutputStream newFos = new BufferedOutputStream(new FileOutputStream(newFile));
                try {
                    bitmap.compress(format, quality, newFos);
                    newSavePath = newFile.getAbsolutePath();
                } finally {
                    // The stream is closed even if compress throws. The path is set only after
                    // compress returns, so a thrown exception leaves it null.
                    newFos.close();
                }
            } catch (IOException | RuntimeException e) {
                Map<String, Object> d = new HashMap<>();
                d.put("msg", Log.getStackTraceString(e));
                contextAdapter.failed(Status.EXCEPTION, d);
            } finally {
                // The bitmap is recycled in this finally block, even when the write failed, so
                // with needRecycle set the caller must not use it afterwards.
                if (needRecycle) {
                    bitmap.recycle();
                }
            }
        }
        return newSavePath;
    }

    @Nullable
    static Bitmap drawableToBitmap(Drawable drawable) {
        final String TAG_DRAWABLE_TO_BITMAP = "drawableToBitmap";
        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // An opaque drawable gets the smaller RGB_565 config, which has no alpha channel.
            // Anything with transparency gets ARGB_8888.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            // A drawable without an intrinsic size reports -1, which makes createBitmap throw. The
            // exception is caught below and the method returns null.
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } catch (Exception e) {
            Log.e(TAG, TAG_DRAWABLE_TO_BITMAP + " e:", e);
            return null;
        }

        return bitmap;
    }

    private static int getNetworkQuality(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Only a Wi-Fi network that is connected or connecting gives 90. Mobile data, no
            // active network or a missing ConnectivityManager all give 75.
            if (info != null && info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return QUALITY_HIGH;
            }
        }

        return QUALITY_MEDIUM;
    }

}
