/*
 * Exposes image operations to JavaScript: picking, previewing, saving a remote image, compressing
 * local files and reading an image's size. Each JSMethod reads its arguments from a JSON object
 * and rejects bad values with win.failed(Status.PARAM_ERR, ...). It hands the rest to ImageUtils,
 * a platform service from ServiceLocator, or WMLFileManager, which maps between the paths the
 * script uses and absolute file paths. saveImage first runs requestPermission; on API 23 and later
 * the answer arrives as a local broadcast caught by a PerReceiver, which then calls the
 * PermissionCallback. Results return through the JSInvokeContext, wrapped in a JSContextAdapter
 * where helpers need one.
 */
package com.taobao.android.miniimage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.pissarro.album.entities.MediaImage;
import com.taobao.windmill.module.base.JSBridge;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.module.base.JSInvokeContext;
import com.taobao.windmill.rt.file.WMLFileManager;
import com.taobao.windmill.service.LogService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBridge extends JSBridge {

    /**
     * Key under which the numeric error codes below are placed in failure results;
     * ImageChooseCallback and SaveImageListener write the same key as the literal "error".
     */
    public static final String ERROR_STRING = "error";
    private static final String TAG = "ImageBridge";
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Error codes are values inside the result map, separate from the Status passed to failed, so
     * one Status can carry different codes.
     */
    public static final int ERROR_CODE_INVAILD_URL = 2;
    public static final int ERROR_CODE_USER_CANCEL_OPERATION = 11;
    public static final int ERROR_CODE_NO_PERMISSION = 13;
    public static final int ERROR_CODE_NO_PERMISSION_OPEN_ALBUM = 15;
    public static final int ERROR_CODE_FAIL_SAVE_PICTURE = 17;
    /**
     * Passed to requestPermissions as the request code; PerReceiver compares the broadcast's
     * requestCode against the literal 32, so the two must stay equal.
     */
    private static final int REQUEST_VEDIO_PERMISSION_CODE = 32;

    /**
     * Outcome of requestPermission: onGranted once every requested permission is held or granted,
     * onDenied with the first permission refused.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    @com.taobao.windmill.module.base.JSMethod
    public void chooseImage(JSONObject param, JSInvokeContext win) {
        Log.e("ImageBridge", "chooseImage in");
        String countKey = "count";
        String extraParamsKey = "extraParams";
        String cameraFilterKey = "cameraFilter";
        // count defaults to 1 when absent; zero or negative values are rejected here before any
        // chooser opens.
        int count = param.containsKey(countKey) ? param.getIntValue(countKey) : 1;
        if (count < 1) {
            Map<String, Object> result = new ArrayMap<>();
            result.put("msg", "the value of count is smaller than one");
            win.failed(Status.PARAM_ERR, result);
            return;
        }
        // Pair of (camera, album) flags deciding which sources the chooser offers; see
        // parseCameraOrPhoto.
        Pair<Boolean, Boolean> cameraOPhoto = parseCameraOrPhoto(param);
        JSONObject extraParams = param.getJSONObject(extraParamsKey);
        boolean isFilter = false;
        // The filter is on only when the value's string form equals "true", so both boolean true
        // and the string "true" enable it, while "TRUE" or 1 leave it off.
        if (extraParams != null
                && extraParams.containsKey(cameraFilterKey)
                && TextUtils.equals(extraParams.get(cameraFilterKey).toString(),
                Boolean.TRUE.toString())) {
            isFilter = true;
        }
        // parseRatio accepts a null extraParams and then returns 1:1.
        Pair<Integer, Integer> ratio = parseRatio(extraParams);
        // This method sends no success or failure itself once the arguments pass; the chooser call
        // is its last step.
        ImageUtils.openImageChooser(new JSContextAdapter(win),
                cameraOPhoto.first, cameraOPhoto.second, isFilter, true,
                ratio.first, ratio.second, count);
    }


    @com.taobao.windmill.module.base.JSMethod
    public void previewImage(final JSONObject data, final JSInvokeContext win) {
        Log.e("ImageBridge", "previewImage");
        final JSContextAdapter context = new JSContextAdapter(win);
        String urlsKey = "urls";
        String currentKey = "current";
        JSONArray urls = data.getJSONArray(urlsKey);
        // current defaults to 0 and only negative values are rejected before the preview opens.
        int current = data.containsKey(currentKey) ? data.getIntValue(currentKey) : 0;
        if (current < 0) {
            Map<String, Object> result = new ArrayMap<>();
            result.put("msg", "the value of current is smaller than 0");
            win.failed(Status.PARAM_ERR, result);
            return;
        }
        List<MediaImage> mediaItems = new ArrayList<>();
        for (Object url : urls.toArray()) {
            MediaImage item = new MediaImage();
            item.setPath((String) url);
            mediaItems.add(item);
        }
        ImageUtils.openImagePreview(context, urls, current);
    }

    @com.taobao.windmill.module.base.JSMethod
    public void saveImage(final JSONObject data, final JSInvokeContext win) {
        Log.e("ImageBridge", "saveImage");
        final JSContextAdapter context = new JSContextAdapter(win);
        // win.getContext() must be an Activity, or the cast throws. The url is read only after permission
        // is granted.
        requestPermission((Activity) win.getContext(), new PermissionCallback() {
            @Override
            public void onGranted() {
                String urlKey = "url";
                String url = data.getString(urlKey);

                // The service may be null; that case is reported with the same invalid-url code
                // and message as an empty url.
                com.taobao.windmill.service.NetworkService service = com.taobao.windmill.ServiceLocator.getService(com.taobao.windmill.service.NetworkService.class);
                if (TextUtils.isEmpty(url) || service == null) {
                    JSONObject result = new JSONObject();
                    result.put(ERROR_STRING, ERROR_CODE_INVAILD_URL);
                    result.put("msg", "url is empty");
                    win.failed(Status.PARAM_ERR, result);
                    return;
                }
                // The downloaded bytes reach SaveImageListener.onData, which stores them and
                // replies through the adapter; the request carries an empty header map.
                service.request(url, new ArrayMap<String, String>(),
                        new SaveImageListener(context));
            }

            @Override
            public void onDenied(String permission) {
                Log.e("ImageBridge", "Permission denied");
                // Denial is reported with code 13 under an "errorMessage" key and no Status,
                // unlike the other failures here, which use "msg".
                Map<String, Object> result = new HashMap<>();
                result.put(ERROR_STRING, ERROR_CODE_NO_PERMISSION);
                result.put("errorMessage", "Permission denied");
                win.failed(result);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @com.taobao.windmill.module.base.JSMethod
    public void compressImage(JSONObject data, JSInvokeContext win) {
        Log.e("ImageBridge", "compressImage");
        JSContextAdapter context = new JSContextAdapter(win);
        String apFilePathsKey = "apFilePaths";
        String compressLevelKey = "compressLevel";
        // Level defaults to 4; only 0 through 4 inclusive are accepted, and
        // ImageUtils.getJpegQuality turns the level into a JPEG quality.
        int compressLevel = 4;
        if (data.containsKey(compressLevelKey)) {
            compressLevel = data.getIntValue(compressLevelKey);
        }
        Map<String, Object> outParam = new ArrayMap<>();
        if (compressLevel < 0 || compressLevel > 4) {
            outParam.put("msg", "compress level is smaller than 0 or bigger than 4");
            win.failed(Status.PARAM_ERR, outParam);
            return;
        }
        JSONArray apFilePaths = data.getJSONArray(apFilePathsKey);
        int jpegQuality = ImageUtils.getJpegQuality(compressLevel, win.getContext());
        JSONArray filePaths = new JSONArray();
        // Compressed copies are written under the app's private files directory.
        File cacheDir = win.getContext().getFilesDir();
        for (int i = 0; i < apFilePaths.size(); i++) {
            String wmxPath = apFilePaths.getString(i);
            // Each script path is resolved to an absolute path for decoding, and the saved file's
            // path is turned back into the script's form below.
            String apAbsolutePath = WMLFileManager.getInstance().getAbsolutePath(wmxPath);
            Bitmap.CompressFormat format = ImageUtils.getCompressFormat(apAbsolutePath, context);
            // first decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(apAbsolutePath, options);
            // calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, 720, 1080);
            // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Must be cleared so the second decode returns pixels instead of only filling outWidth
            // and outHeight.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(apAbsolutePath, options);
            String cachePath = ImageUtils.saveBitmapToFile(context, jpegQuality, cacheDir, bitmap,
                    format, true);
            String wmxCachePath = WMLFileManager.getInstance().getRelativePath(cachePath);
            // Files whose output path cannot be mapped back are left out, so the returned array
            // can be shorter than apFilePaths.
            if (!TextUtils.isEmpty(wmxCachePath)) {
                filePaths.add(wmxCachePath);
            }
        }
        outParam.put("apFilePaths", filePaths);
        win.success(outParam);
    }

    /**
     * Picks a decode subsample factor from the bounds read earlier. The scale-down branch runs
     * when the height exceeds reqHeight or the width exceeds reqHeight; it then takes the smaller
     * of the two rounded ratios. Example with reqWidth 720, reqHeight 1080: a 1500-wide, 2000-high
     * image gives round(1.85)=2 and round(2.08)=2, so 2. A 1200-wide, 1000-high image enters
     * because 1200 > 1080, then takes min(round(0.93)=1, round(1.67)=2) = 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqHeight) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Below API 23 permissions are granted at install, so onGranted runs at once. Otherwise each
     * permission is checked; if all are held the callback runs immediately. If any are missing,
     * only those are requested, and a receiver is registered to deliver the answer. The callback
     * may be null, in which case nothing is reported.
     */
    private void requestPermission(Activity activity, final PermissionCallback callback,
            String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionFailed = new ArrayList<String>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionFailed.add(permission);
                }
            }
            if (permissionFailed.size() == 0) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                // Any exception while requesting or registering is only logged, and the callback
                // is then never invoked.
                try {
                    int requestId = REQUEST_VEDIO_PERMISSION_CODE;
                    ActivityCompat.requestPermissions(activity, permissionFailed.toArray(
                            new String[permissionFailed.size()]), requestId);
                    // The receiver reads requestCode, permissions and grantResults extras from
                    // broadcasts with this action.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(
                            new PerReceiver(callback),
                            new IntentFilter("actionRequestPermissionsResult"));
                } catch (Throwable e) {
                    Log.e("Bridge", Log.getStackTraceString(e));
                }
            }
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * One-shot receiver that turns the permission-result broadcast into a PermissionCallback call
     * and then unregisters itself.
     */
    private static class PerReceiver extends BroadcastReceiver {

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        PermissionCallback callback;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with another request code triggers no callback, yet the receiver
                // still unregisters below.
                if (intent.getIntExtra("requestCode", 0) == 32) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    boolean isAccept = true;
                    // A null grantResults counts as granted; the first refused entry reports its
                    // permission and ends the loop, so onDenied runs at most once and onGranted is
                    // then skipped.
                    for (int i = 0; grantResults != null && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            callback.onDenied(permissions[i]);
                            isAccept = false;
                            break;
                        }
                    }
                    if (isAccept) {
                        callback.onGranted();
                    }
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Throwable e) {
                Log.e("Bridge", Log.getStackTraceString(e));
            }
        }
    }

    @com.taobao.windmill.module.base.JSMethod
    public void getImageInfo(final JSONObject data, final JSInvokeContext win) {
        Log.e("ImageBridge", "getImageInfo");
        String srcKey = "src";
        final String httpPrefix = "http://";
        final String httpsPrefix = "https://";
        final String url = data.getString(srcKey);
        if (TextUtils.isEmpty(url)) {
            Map<String, Object> outMap = new ArrayMap<>();
            outMap.put("msg", "src is empty");
            win.failed(Status.PARAM_ERR, outMap);
            return;
        }
        String tempUrl = url;
        if (!url.startsWith(httpsPrefix) && !url.startsWith(httpPrefix)) {
            tempUrl = WMLFileManager.getInstance().getAbsolutePath(url);
            tempUrl = wrapFile(tempUrl);
        }

        final String finalUrl = tempUrl;

        com.taobao.windmill.service.ImageService imageService = com.taobao.windmill.ServiceLocator.getService(com.taobao.windmill.service.ImageService.class);
        if (imageService == null) {
            Log.e(TAG, "Image service shouldn't be null");
            return;
        }
        // A null drawable is reported as a load failure; otherwise handleGetImageInfoSucc saves
        // the image and returns its size and path.
        imageService.load(finalUrl, null, new com.taobao.windmill.service.ImageService.ImageCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (drawable == null) {
                    handleGetImageInfoFail(win);
                    return;
                }
                handleGetImageInfoSucc(drawable, finalUrl, win);
            }
        });
    }

    /**
     * Returns (camera, album) flags. A missing sourceType enables both, while a present array
     * enables only the sources it names: ["album"] gives (false, true). An empty array or only
     * unknown names such as ["video"] give (false, false). Matching is case-sensitive, and empty
     * entries and duplicates are harmless.
     */
    private static Pair<Boolean, Boolean> parseCameraOrPhoto(JSONObject data) {

        String sourceTypeKey = "sourceType";
        final String cameraValue = "camera";
        final String albumValue = "album";

        boolean camera = false;
        boolean photo = false;
        JSONArray sourceType = data.getJSONArray(sourceTypeKey);
        if (sourceType == null) {
            camera = true;
            photo = true;
        } else {
            for (int i = 0; i < sourceType.size(); i++) {
                String value = sourceType.getString(i);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                switch (value) {
                    case cameraValue:
                        camera = true;
                        break;
                    case albumValue:
                        photo = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return new Pair<>(camera, photo);
    }

    /**
     * transform String value to Integer value
     */
    private static Pair<Integer, Integer> parseRatio(JSONObject extraParamsVal) {
        String oneSelectionCropKey = "oneSelectionCrop";
        String ratioKey = "ratio";
        // The 1:1 default also covers a null extraParams, a missing oneSelectionCrop and a missing
        // ratio.
        int ratioX = 1;
        int ratioY = 1;
        if (extraParamsVal != null) {
            JSONObject oneSelection = extraParamsVal.getJSONObject(oneSelectionCropKey);
            String ratio = null;
            if (oneSelection != null) {
                ratio = oneSelection.getString(ratioKey);
            }
            // ratio value must like '3:4'
            if (ratio != null) {
                // With no ':' the index is -1, and substring throws
                // StringIndexOutOfBoundsException, which falls back to 1:1 like a parse failure.
                int index = ratio.indexOf(':');
                // "3:4" splits at index 1 into 3 and 4, and "16:9" into 16 and 9. Signs and zero
                // are not checked, so "0:5" gives (0, 5). " 3:4" throws NumberFormatException and
                // falls back to 1:1.
                try {
                    ratioX = Integer.parseInt(ratio.substring(0, index));
                    ratioY = Integer.parseInt(ratio.substring(index + 1, ratio.length()));
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    ratioX = 1;
                    ratioY = 1;
                    LogService logger = com.taobao.windmill.ServiceLocator.getService(LogService.class);
                    if (logger != null) {
                        logger.debug("ImageBridge", Log.getStackTraceString(e));
                    }
                }
            }
        }
        return new Pair<>(ratioX, ratioY);
    }

    private String wrapFile(String src) {
        return "file://" + src;
    }

    private void handleGetImageInfoFail(JSInvokeContext win) {
        Map<String, Object> result = new ArrayMap<>();
        result.put("msg", "Get image info: load image failed");
        win.failed(Status.EXCEPTION, result);
    }

    /**
     * Converts the drawable to a bitmap and saves it at quality 100 in the format ImageUtils picks
     * from the url. On success it returns the drawable's intrinsic width and height and the saved
     * file's script path. Every step that yields null or an empty path falls through to the
     * generic failure after the try.
     */
    private void handleGetImageInfoSucc(Drawable drawable, String url, JSInvokeContext win) {
        JSContextAdapter context = new JSContextAdapter(win);
        String widthKey = "width";
        String heightKey = "height";
        String pathKey = "path";
        Map<String, Object> outMap = new ArrayMap<>();
        Bitmap bitmap = null;
        if (drawable != null) {
            Bitmap.CompressFormat format = ImageUtils.getCompressFormat(url, context);
            if (format != null) {
                bitmap = ImageUtils.drawableToBitmap(drawable);
                if (bitmap != null) {
                    try {
                        String file = ImageUtils.saveBitmapToFile(context, 100,
                                win.getContext().getFilesDir(), bitmap, format,
                                false);
                        if (!TextUtils.isEmpty(file)) {
                            String wmxPath = WMLFileManager.getInstance()
                                    .getRelativePath(file);
                            if (!TextUtils.isEmpty(wmxPath)) {
                                // Sizes are the drawable's intrinsic size, which for a drawable
                                // without one is -1.
                                outMap.put(widthKey, drawable.getIntrinsicWidth());
                                outMap.put(heightKey, drawable.getIntrinsicHeight());
                                outMap.put(pathKey, wmxPath);
                                win.success(outMap);
                                return;
                            }
                        }
                    } finally {
                        // The bitmap is recycled on every exit from the try, including the success
                        // return, since only the saved file is needed afterwards.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            // Reached when no format is found, conversion yields no bitmap, or the save or path
            // lookup gives an empty string; this failure carries no Status.
            outMap.put("msg", "Output path of image.getImageInfo is empty");
            win.failed(outMap);
        } else {
            // getImageInfo already turns a null drawable into handleGetImageInfoFail, so this
            // branch only runs for a caller that passes null directly.
            outMap.put("msg", "Bitmap is empty due to drawable == null");
            win.failed(Status.EXCEPTION, outMap);
        }
    }
}
