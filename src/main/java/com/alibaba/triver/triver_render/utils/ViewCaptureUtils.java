/*
 * Captures views as bitmaps and saves bitmaps. saveBitmap can first shrink the image with
 * scaleBitmap, then either writes it to the app cache directory as JPEG or PNG or inserts it into
 * the system image gallery under a timestamped title. Capture relies on the view drawing cache,
 * and cache writes rethrow checked I/O errors unchecked through rethrowUnchecked. The class also
 * holds separate checks for debuggable builds and for whether a page is a root page.
 */
package com.alibaba.triver.triver_render.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewCaptureUtils {

    private static final String TAG = "RenderUtils";

    /**
     * 通过Activity获取当前屏幕的截图
     * @param activity
     * @return
     */
    public static Bitmap getActivityDrawingCache(Activity activity) {
        // Enabling the cache on the decor view lets getDrawingCache build it on demand; nothing
        // turns the cache off again afterwards.
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return activity.getWindow().getDecorView().getDrawingCache();
    }

    /**
     * View转bitmap
     * @param view
     * @return
     */
    public static Bitmap getViewBitmap(View view) {
        return captureViewBitmap(view);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String saveBitmap(Bitmap bitmap, Context context, boolean isSaveToAlbum, int quality, long newWidth, long newHeight, String fileType,boolean isSacle) {
        if (null == bitmap) {
            throw new RuntimeException("bitmap is null");
        }

        if (isSacle) {
            bitmap = scaleBitmap(bitmap, newWidth, newHeight);
        }
        if(!isSaveToAlbum) {

            String path = saveBitmapToCache(context, bitmap, fileType, quality);
            RVLogger.d(TAG, "saveBitmapToCache to " + path);
            return path;
        } else {
            return saveToAlbum(bitmap, context);
        }
    }

    public static Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // Destroying the cache before rebuilding it forces a fresh capture instead of handing back
        // a bitmap cached by an earlier call.
        view.destroyDrawingCache();
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static Bitmap scaleBitmap(Bitmap bm, long newWidth, long newHeight) {
        if (null == bm) {
            return null;
        }

        int width = bm.getWidth();
        int height = bm.getHeight();
        // The long side is compared with newWidth and the short side with newHeight, whatever the
        // orientation; an 800x600 bitmap with limits 1000 and 1000 is returned unchanged.
        int maxSideLength = width > height ? width : height;
        int minSideLength = width > height ? height : width;
        if (maxSideLength <= newWidth && minSideLength <= newHeight) {
            return bm;
        }

        // calculate the scale
        float scaleWidth = ((float) newWidth) / (float) maxSideLength;
        float scaleHeight = ((float) newHeight) / (float) minSideLength;
        // Taking the smaller factor keeps both sides within their limits at the same aspect ratio:
        // 2000x1000 with limits 1000 and 1000 gives 0.5 and 1.0, uses 0.5, and yields 1000x500.
        float scaleSize = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleSize, scaleSize);

        // recreate the new Bitmap
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    private static String saveToAlbum(Bitmap bitmap, Context context) {
        // The generated name is used as the image title, with an empty description.
        String outString = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, createImageFileName(), "");
        RVLogger.d(TAG, "writeToDefaultPathAndShowInAlbum: " + outString);

         return outString;
    }

    private static String createImageFileName() {
        // The title is TRIVER_ plus the time to the second plus .jpg, so two saves within the same
        // second get the same title.
        String timeFormat = "yyyy-MM-dd_HH-mm-ss";
        String prefix = "TRIVER_";
        String subfix = ".jpg";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.US);
        String datetime = sdf.format(new Date());
        return prefix + datetime + subfix;
    }

    private static void scanMediaFile(Uri uri, Context context) {
        Intent scanMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanMediaIntent.setData(uri);
        context.sendBroadcast(scanMediaIntent);
    }

    private static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri) throws IOException {
        ParcelFileDescriptor descriptor = null;
        FileOutputStream fos = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
            fos = new FileOutputStream(descriptor.getFileDescriptor());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        }
    }

    private static String saveBitmapToCache(Context context, Bitmap bitmap, String formatName, int quality) {
        File file = null;
        String result = null;
        try {
            // The name is the current time in milliseconds with no extension, so formatName only
            // changes the bytes written; any value other than "png" encodes JPEG.
            String filename = "triver_image_" + System.currentTimeMillis();
            String path = context.getCacheDir().getAbsolutePath() + File.separator + filename;
            file = new File(path);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if ("png".equals(formatName)) {
                format = Bitmap.CompressFormat.PNG;
            }
            OutputStream fout = null;
            try {
                fout = new FileOutputStream(file);
                // result is set only after compress returns, so an exception while opening or
                // encoding leaves it null, while an exception from close falls to the outer catch.
                bitmap.compress(format, quality, fout);
                result = file.getAbsolutePath();
            } catch (Exception e) {
                result = null;
            } finally {
                if (null != fout) {
                    fout.close();
                }
            }
        } catch (Throwable e) {
            // The throwable leaves unchanged, letting a checked IOException from close reach
            // callers without a throws clause.
            throw rethrowUnchecked(e);
        }
        return result;
    }

    private static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit in the application flags; any exception is logged and
            // leaves the answer false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }

        return debuggable;
    }

    public static boolean isRootPage(Page page) {
        // A page counts as root only when it has no back history and is either the start page or
        // the home page shown in the first tab.
        return !TRiverUtils.canGoBack(page) && (TRiverUtils.isStartPage(page) || (TRiverUtils.isFirstTab(page) && TRiverUtils.isHomePage(page)));
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}
