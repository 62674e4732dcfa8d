/*
 * Exposes image actions to mini-app JavaScript as bridge methods: choosing, previewing,
 * compressing, inspecting, and saving a network image into the device photo album. Every action
 * wraps the bridge callback and activity in a JSContextAdapter, and the helpers report success or
 * failure through that adapter. Saving first passes through requestPermission, which either calls
 * the PermissionCallback at once or waits for a local broadcast answered by PerReceiver. It then
 * downloads the bytes and stores them through a pending MediaStore row on API 29 and above, or
 * through a timestamped folder under the public Pictures directory below that. The parseSourceType
 * and parseCropRatio helpers turn raw request values into pairs that chooseImage hands to
 * ImageUtils.
 */
package com.taobao.android.miniimage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.pissarro.album.entities.MediaImage;
import com.taobao.windmill.ServiceLocator;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.service.ImageService;
import com.taobao.windmill.service.LogService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle hooks are empty and permit returns null, so this class supplies no Permission
 * object of its own.
 */
public class AriverImageExtension implements BridgeExtension {
    private static final String LOG_TAG = "ImageBridge";
    /**
     * Failure payloads store one of the numeric ERROR_CODE values under this key, next to a "msg"
     * text.
     */
    public static final String ERROR_STRING = "error";

    public static final int ERROR_CODE_INVAILD_URL = 2;

    public static final int ERROR_CODE_USER_CANCEL_OPERATION = 11;
    /**
     * onDenied sends the same value 13 as a literal under the "error" key.
     */
    public static final int ERROR_CODE_NO_PERMISSION = 13;
    public static final int ERROR_CODE_NO_PERMISSION_OPEN_ALBUM = 15;
    public static final int ERROR_CODE_FAIL_SAVE_PICTURE = 17;
    /**
     * Passed to requestPermissions and matched by PerReceiver against the broadcast's
     * "requestCode" extra; broadcasts with any other code trigger neither callback.
     */
    private static final int REQUEST_CODE = 32;

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

    @ActionFilter
    @Remote
    public void chooseImage(@BindingApiContext ApiContext apiContext,
                            @BindingParam(value = "sourceType") String[] sourceType,
                            @BindingParam(value = "sizeType") String[] sizeType,
                            @BindingParam(value = "count") int count,
                            @BindingParam(value = "isClipped", booleanDefault = true) boolean isClipped,
                            @BindingRequest JSONObject request,
                            @BindingCallback BridgeCallback callback) {
        Log.e(LOG_TAG, "chooseImage in");
        final String serviceKey = "cameraFilter";
        // A count of 0 is read as "not given" and becomes 1, so only negative counts reach the
        // rejection below; for example, count -3 answers with error code 1.
        if (count == 0) {
            // default value is 1
            count = 1;
        }
        if (count < 1) {
            // count must larger or equal to 1
            callback.sendBridgeResponse(BridgeResponse.newError(1, "the value of count is smaller than one"));
            return;
        }
        // first is the camera flag and second the album flag, matching the order of
        // openImageChooser's arguments.
        Pair<Boolean, Boolean> types = parseSourceType(sourceType);
        boolean openCameraFilter = false;
        // cameraFilter is read from the raw request and is enabled only when its string form
        // equals "true"; a JSONException leaves it disabled.
        try {
            if (request != null && request.has(serviceKey)) {
                openCameraFilter = TextUtils.equals(request.getString(serviceKey), Boolean.TRUE.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to a 1:1 crop when the request has no usable oneSelectionCrop ratio.
        Pair<Integer, Integer> crop = parseCropRatio(request);
        ImageUtils.openImageChooser(new JSContextAdapter(callback, apiContext.getActivity(), apiContext.getAppContext()), types.first, types.second, openCameraFilter, isClipped, crop.first, crop.second, count);
    }

    @ActionFilter
    public void imageViewer(@BindingApiContext ApiContext apiContext,
                            @BindingParam(value = "images") String[] images,
                            @BindingParam(value = "init") int init,
                            @BindingRequest JSONObject request,
                            @BindingCallback BridgeCallback callback) {
        Log.e(LOG_TAG, "previewImage");
        final String urlsParam = "urls";
        final String currentParam = "current";

        JSContextAdapter contextAdapter = new JSContextAdapter(callback, apiContext.getActivity(), apiContext.getAppContext());
        // A negative start index fails with PARAM_ERR and no preview opens; 0 and above are passed
        // through unchanged.
        if (init < 0) {
            Map<String, Object> errorMsg = new HashMap<>();
            errorMsg.put("msg", "the value of current is smaller than 0");
            contextAdapter.failed(Status.PARAM_ERR, errorMsg);
        } else {
            List<MediaImage> mediaItems = new ArrayList<>();
            for (String fileName : images) {
                MediaImage mediaImage = new MediaImage();
                mediaImage.setPath(fileName);
                mediaItems.add(mediaImage);
            }
            // The String array is round-tripped through JSON text to get the fastjson JSONArray
            // type that openImagePreview takes.
            ImageUtils.openImagePreview(contextAdapter, (JSONArray) JSON.parseArray(JSON.toJSONString(images)), init);
        }
    }

    @ActionFilter
    public void compressImage(@BindingApiContext ApiContext apiContext,
                              @BindingParam(value = "apFilePaths") String[] apFilePaths,
                              @BindingParam(value = "compressLevel") int compressLevel,
                              @BindingRequest JSONObject request,
                              @BindingCallback BridgeCallback callback) {
        Log.e(LOG_TAG, "compressImage");
        JSContextAdapter jsContextAdapter = new JSContextAdapter(callback, apiContext.getActivity(), apiContext.getAppContext());
        Map<String, Object> resultObject = new HashMap<>();
        // Valid levels are 0 to 4 inclusive; anything else fails the whole call before any file is
        // read.
        if (compressLevel < 0 || compressLevel > 4) {
            resultObject.put("msg", "compress level is smaller than 0 or bigger than 4");
            jsContextAdapter.failed(Status.PARAM_ERR, resultObject);
            return;
        }
        int quality = ImageUtils.getJpegQuality(compressLevel, jsContextAdapter.getContext());
        com.alibaba.fastjson.JSONArray arrayResult = new com.alibaba.fastjson.JSONArray();

        // Compressed copies are written under the app's internal files directory, not next to the
        // originals.
        File filesDir = jsContextAdapter.getContext().getFilesDir();

        for (int i = 0; i < apFilePaths.length; i++) {
            String originPath = FileUtils.apUrlToFilePath(apFilePaths[i]);
            Bitmap.CompressFormat compressFormat = ImageUtils.getCompressFormat(originPath, jsContextAdapter);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originPath, options);
            // For a 3000 by 4000 photo, both ratios round to 4, so it decodes at 750 by 1000.
            int sampleSize = calculateInSampleSize(options, 720, 1080);
            options.inSampleSize = sampleSize;
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory but
            // dropping alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(originPath, options);
            String bitmapPath = ImageUtils.saveBitmapToFile(jsContextAdapter, quality, filesDir, bitmap, compressFormat, true);
            String resAppPath = FileUtils.filePathToApUrl(bitmapPath, "image");
            // Paths that convert to an empty string are left out, so the result array can be
            // shorter than apFilePaths.
            if (!TextUtils.isEmpty(resAppPath)) {
                arrayResult.add(resAppPath);
            }
        }
        resultObject.put("apFilePaths", arrayResult);
        jsContextAdapter.success(resultObject);
    }

    /**
     * Picks the smaller of the rounded height and width ratios so that neither side shrinks well
     * below its target. If decoding failed, outWidth and outHeight are 0 and the result stays 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sampling starts only when height or width exceeds reqHeight. For example, 1100 high by
        // 100 wide gives ratios 1 and 0 and returns 0, which BitmapFactory treats like 1.
        if (height > reqHeight || width > reqHeight) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private String toFileUrl(String fileName) {
        return "file://" + fileName;
    }

    @ActionFilter
    public void saveImageToPhotosAlbum(@BindingApiContext ApiContext apiContext,
                                       @BindingParam(value = "filePath") final String filePath,
                                       @BindingRequest JSONObject request,
                                       @BindingCallback final BridgeCallback callback,
                                       @BindingNode(App.class) final App app,
                                       @BindingParam(value = "__appxDomain") final String appId) {
        Log.e(LOG_TAG, "saveImage");

        // The activity is needed both for the runtime permission request and for the media scanner
        // call below.
        final Activity activity = apiContext.getActivity();
        final JSContextAdapter jsContextAdapter = new JSContextAdapter(callback, activity, apiContext.getAppContext());
        // Everything in onGranted runs only after WRITE_EXTERNAL_STORAGE is held, either right
        // away or later when PerReceiver receives the permission result broadcast.
        requestPermission(activity, new PermissionCallback() {
            @Override
            public void onGranted() {

                // An empty path answers with error code 2 and PARAM_ERR, and nothing is
                // downloaded.
                if (TextUtils.isEmpty(filePath)) {
                    com.alibaba.fastjson.JSONObject resultObject = new com.alibaba.fastjson.JSONObject();
                    resultObject.put(ERROR_STRING, ERROR_CODE_INVAILD_URL);
                    resultObject.put("msg", "url is empty");
                    jsContextAdapter.failed(Status.PARAM_ERR, resultObject);
                    return;
                }
                // The domain check runs only when the app needs authentication; appId is null when
                // the call comes through saveImage.
                if (TRiverUtils.needAuthentication(app) && !DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(filePath, app, appId)) {
                    // domain whitelist check, as saveImage does
                    callback.sendBridgeResponse(new BridgeResponse.Error(-1, "please insure your url  is in domain whitelist"));
                    return;
                }

                try {
                    //a filePath is a http url, so we should request it.
                    RVHttpRequest httpRequest =
                            RVHttpRequest.newBuilder().url(filePath).build();

                    RVDownloadRequest downloadRequest = new RVDownloadRequest();
                    downloadRequest.setDownloadUrl(filePath);
                    // The request is made synchronously on the calling thread, and
                    // IOUtils.readToByte then buffers the whole response body in memory.
                    InputStream inputStream = RVProxy.get(RVTransportService.class).httpRequest(httpRequest).getResStream();

                    byte[] bytes = IOUtils.readToByte(inputStream);
                    // On API 29 and above the bytes are decoded and re-encoded as JPEG by
                    // saveImageQ; below that, the downloaded bytes are written to disk unchanged.
                    if (Build.VERSION.SDK_INT >= 29) {// android q
                        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
                        saveImageQ(activity, bitmap, jsContextAdapter);
                    } else {
                        // Only a mounted external storage state counts as writable; an unmounted
                        // or read-only state is reported as a permission failure with code 15.
                        if (isExternalStorageWritable()) {
                            Context myContext = jsContextAdapter.getContext();
                            if (null != bytes && null != myContext) {
                                //save image in File, and make a delegate to File to handle this image to  Mediastore
                                File folderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.valueOf(System.currentTimeMillis()));
                                // If the folder neither exists nor can be created, the result is
                                // NO_PERMISSION with code 15; the scanFile call on the folder path
                                // passes no completion listener.
                                if (!folderFile.exists() && !folderFile.mkdir()) {
                                    // the folder could not be created: report missing write permission
                                    MediaScannerConnection.scanFile(activity,
                                            new String[]{folderFile.getAbsolutePath()},
                                            new String[]{"image/jpeg"},
                                            null);
                                    com.alibaba.fastjson.JSONObject remindResult =
                                            new com.alibaba.fastjson.JSONObject();
                                    remindResult.put(ERROR_STRING, ERROR_CODE_NO_PERMISSION_OPEN_ALBUM
                                    );
                                    remindResult.put("msg", "No permission to write during image.saveImage");
                                    jsContextAdapter.failed(Status.NO_PERMISSION, remindResult
                                    );

                                    return;
                                }
                                // writeToFile sends the success or failure response itself, so
                                // nothing more is reported on this path.
                                writeToFile(bytes, folderFile, jsContextAdapter);
                            } else {
                                com.alibaba.fastjson.JSONObject resultParams =
                                        new com.alibaba.fastjson.JSONObject();
                                resultParams.put(ERROR_STRING, ERROR_CODE_FAIL_SAVE_PICTURE
                                );
                                resultParams.put("msg", "Http response is null or Android Context is null");
                                jsContextAdapter.failed(Status.EXCEPTION, resultParams
                                );
                            }
                        } else {
                            com.alibaba.fastjson.JSONObject remindResult = new com.alibaba.fastjson.JSONObject();
                            remindResult.put(ERROR_STRING, ERROR_CODE_NO_PERMISSION_OPEN_ALBUM);
                            remindResult.put("msg", "No permission to write during image.saveImage");
                            jsContextAdapter.failed(Status.NO_PERMISSION,
                                    remindResult);

                        }
                    }
                } catch (Throwable e) {
                    com.alibaba.fastjson.JSONObject errorResult = new com.alibaba.fastjson.JSONObject();
                    errorResult.put(ERROR_STRING, ERROR_CODE_FAIL_SAVE_PICTURE);
                    errorResult.put("msg", Log.getStackTraceString(e));
                    jsContextAdapter.failed(Status.EXCEPTION, errorResult);
                }

            }

            @Override
            public void onDenied(String permission) {
                // Unlike the other failures, this one uses the key "errorMessage" instead of "msg"
                // and passes no Status value.
                Log.e(LOG_TAG, "Permission denied");
                Map<String, Object> map = new HashMap<>();
                map.put("error", 13);
                map.put("errorMessage", "Permission denied");
                jsContextAdapter.failed(map);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Lint is silenced because RELATIVE_PATH, IS_PENDING and VOLUME_EXTERNAL_PRIMARY exist only
     * from API 29, and the caller only enters here on SDK 29 or higher.
     */
    @SuppressLint("NewApi")
    protected static boolean saveImageQ(final Context context, Bitmap bitmap, JSContextAdapter jsContextAdapter) {
        Uri contentUri = null;
        // Images land in Pictures/miniApp on shared storage, named by the current millisecond
        // count.
        String path = Environment.DIRECTORY_PICTURES + File.separator + "miniApp";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // IS_PENDING 1 hides the row from other apps while it is being written; it is cleared to 0
        // only after compress succeeds.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, path);
        contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentResolver contentResolver = context.getContentResolver();
        // insert can return null, for example when the volume is unavailable, which leads to the
        // "uri is null" failure branch.
        Uri uri = contentResolver.insert(contentUri, values);
        FileOutputStream fos = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            if (uri != null) {
                parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w", null);
                fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                // Always re-encodes at JPEG quality 100, whatever format the downloaded image had.
                boolean imageSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (imageSaved) {
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(uri, values, null, null);
                    if (jsContextAdapter != null) {
                        jsContextAdapter.success();
                    }
                    return true;
                } else {
                    com.alibaba.fastjson.JSONObject resultParams = new com.alibaba.fastjson.JSONObject();
                    resultParams.put(ERROR_STRING, ERROR_CODE_FAIL_SAVE_PICTURE);
                    resultParams.put("msg", "android Q: save image failed");
                    jsContextAdapter.failed(Status.FAILED, resultParams);
                    new AndroidRuntimeException("android Q: save image failed").printStackTrace();
                    return false;
                }
            } else {
                com.alibaba.fastjson.JSONObject resultParams = new com.alibaba.fastjson.JSONObject();
                resultParams.put(ERROR_STRING, ERROR_CODE_FAIL_SAVE_PICTURE);
                resultParams.put("msg", "android Q: save image error for uri is null");
                jsContextAdapter.failed(Status.FAILED, resultParams);
                new AndroidRuntimeException("android Q: save image error for uri is null").printStackTrace();
                return false;
            }

        } catch (IOException e) {
            //保存异常则删除
            e.printStackTrace();
            contentResolver.delete(uri, null, null);
            return false;
        } finally {
            // The stream is flushed and closed before the descriptor, on every path; close errors
            // are only printed.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so MEDIA_MOUNTED_READ_ONLY returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @ActionFilter
    public void saveImage(@BindingApiContext ApiContext apiContext,
                          @BindingParam(value = "src") String src,
                          @BindingRequest JSONObject request,
                          @BindingCallback BridgeCallback callback,
                          @BindingNode(App.class) App app) {
        // Uses the two-argument domain check without an appId, then delegates with a null appId,
        // so saveImageToPhotosAlbum repeats the check under the same authentication rule.
        Boolean isNeedValidate = TRiverUtils.needAuthentication(app);
        if (isNeedValidate && !DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(src, app)) {
            // domain whitelist check
            callback.sendBridgeResponse(new BridgeResponse.Error(-1, "please insure your url  is in domain whitelist"));
            return;
        }
        saveImageToPhotosAlbum(apiContext, src, request, callback, app, null);
    }

    protected void writeToFile(final byte[] data, final File parentFolder, JSContextAdapter jsContextAdapter) {
        // The file name is the current millisecond count plus an extension sniffed from the bytes,
        // for example "<millis>.png", or no extension when the data cannot be decoded.
        File file = new File(parentFolder, System.currentTimeMillis() + "" + getImageExtension(data));
        try {
            BufferedOutputStream bos =
                    new BufferedOutputStream(new FileOutputStream(file));
            try {
                bos.write(data);
                bos.flush();
                // insertPicToAlbum catches its own exceptions, so success is reported once the
                // bytes are flushed, even if indexing into the album fails.
                insertPicToAlbum(jsContextAdapter, file);
                jsContextAdapter.success(new HashMap<>());
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            com.alibaba.fastjson.JSONObject remindResult = new com.alibaba.fastjson.JSONObject();
            remindResult.put(ERROR_STRING, ERROR_CODE_FAIL_SAVE_PICTURE);
            remindResult.put("msg", Log.getStackTraceString(e));
            jsContextAdapter.failed(Status.EXCEPTION, remindResult);
        }
    }

    private void insertPicToAlbum(JSContextAdapter jsContextAdapter, File file) {
        try {
            ContentValues values = new ContentValues();
            // Registers the file by its absolute path with the MIME type fixed to image/jpeg,
            // whatever extension writeToFile gave it.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            jsContextAdapter.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Uri uri = Uri.fromFile(file);
            // The scanner broadcast asks the system to index the file's metadata so that galleries
            // pick it up.
            jsContextAdapter.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        } catch (Exception e) {
            Log.e(LOG_TAG, "insertPicToAlbum fail:", e);
        }
    }

    @Nullable
    private static Pair<Integer, Integer> parseCropRatio(JSONObject request) {
        final String oneSelectionCrop = "oneSelectionCrop";
        final String ratio = "ratio";

        int ratioX = 1;//default aspect ratio is 1:1
        int ratioY = 1;

        try {
            if (request != null) {
                // org.json's getJSONObject throws when the key is missing, so an absent
                // oneSelectionCrop lands in the outer catch with 1:1 kept.
                JSONObject oneSelectionCropJSONObj = request.getJSONObject(oneSelectionCrop);
                if (oneSelectionCropJSONObj != null) {
                    String ratioStr = oneSelectionCropJSONObj.getString(ratio);
                    if (ratioStr != null) {
                        //means need to set the aspect ratio for crop
                        int splitindex = ratioStr.indexOf(':');
                        // A missing colon gives indexOf -1 and substring(0, -1) throws
                        // IndexOutOfBoundsException; text such as "a:3" throws
                        // NumberFormatException.
                        try {
                            ratioX = Integer.parseInt(ratioStr.substring(0, splitindex));
                            ratioY = Integer.parseInt(ratioStr.substring(splitindex + 1, ratioStr.length()));
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            LogService logService = ServiceLocator.getService(LogService.class);
                            if (logService != null) {
                                logService.error(LOG_TAG, Log.getStackTraceString(e));
                            }
                            // Both values are reset because ratioX may already be parsed when
                            // ratioY fails, for example with "4:x".
                            ratioX = 1;//reset to 1:1
                            ratioY = 1;//reset to 1:1
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<>(ratioX, ratioY);
    }

    /**
     * PerReceiver calls onDenied once with the first refused permission, or calls onGranted when
     * none in the result was refused.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);
    }

    protected void requestPermission(final Activity activity, PermissionCallback callback, String... permissions) {
        // Before API 23, permissions are granted at install time, so the callback runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                int hasPermission = ActivityCompat.checkSelfPermission(activity, permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            // When every permission is already held, onGranted runs synchronously on the caller's
            // thread.
            if (deniedPermissions.size() == 0) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                try {
                    // Only the missing permissions are requested. The result must come back as a
                    // local broadcast with action "actionRequestPermissionsResult" carrying
                    // requestCode, permissions and grantResults extras, which PerReceiver reads.
                    ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE);
                    LocalBroadcastManager.getInstance(activity).registerReceiver(new PerReceiver(callback), new IntentFilter("actionRequestPermissionsResult"));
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
     * A new instance is registered for each request, and it unregisters itself after the first
     * broadcast it handles.
     */
    private static class PerReceiver extends BroadcastReceiver {
        PermissionCallback callback;

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int requestCode = intent.getIntExtra("requestCode", 0);
                if (requestCode == REQUEST_CODE) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    // grantResults and permissions are read as parallel arrays, so index i of one
                    // matches index i of the other.
                    boolean all = true;
                    if (grantResults != null) {
                        for (int i = 0; i < grantResults.length; ++i) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                callback.onDenied(permissions[i]);
                                all = false;
                                // The break ensures onDenied runs at most once, for the first
                                // refused permission.
                                break;
                            }
                        }
                    }

                    if (all) {
                        callback.onGranted();
                    }
                }
                // Unregistering happens even when the request code does not match, so a stray
                // broadcast with another code also ends this receiver.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Throwable e) {
                Log.e("Bridge", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns the camera flag first and the album flag second. A null or empty array enables both;
     * otherwise only "camera" and "album" count, so ["camera", "video"] gives (true, false) and
     * ["video"] gives (false, false).
     */
    private static Pair<Boolean, Boolean> parseSourceType(String[] sourceType) {
        final String SOURCE_TYPE_KEY = "sourceType";
        final String SOURCE_TYPE_VALUE_CAMERA = "camera";
        final String SOURCE_TYPE_VALUE_ALBUM = "album";

        boolean isCameraOpen = false;
        boolean isAlbumOpen = false;
        if (sourceType == null || sourceType.length == 0) {
            isCameraOpen = true;
            isAlbumOpen = true;
        } else {
            for (int i = 0; i < sourceType.length; i++) {
                String sourceTypeStr = sourceType[i];
                // Matching is exact and case-sensitive; the isEmpty check also keeps null entries
                // out of the string switch.
                if (!TextUtils.isEmpty(sourceTypeStr)) {
                    switch (sourceTypeStr) {
                        case SOURCE_TYPE_VALUE_ALBUM:
                            isAlbumOpen = true;
                            break;
                        case SOURCE_TYPE_VALUE_CAMERA:
                            isCameraOpen = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return new Pair<Boolean, Boolean>(isCameraOpen, isAlbumOpen);
    }

    @ActionFilter
    public void getImageInfo(@BindingApiContext ApiContext apiContext,
                             @BindingParam String src,
                             @BindingRequest JSONObject request,
                             @BindingCallback BridgeCallback callback) {
        Log.e(LOG_TAG, "getImageInfo");
        final String paramSrcKey = "src";

        final String httpsHeader = "https://";
        final String httpHeader = "http://";

        // This adapter is built without the app context, unlike those in the other actions.
        final JSContextAdapter adapter = new JSContextAdapter(callback, apiContext.getActivity());
        if (TextUtils.isEmpty(src)) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("msg", "src is empty");
            adapter.failed(Status.PARAM_ERR, resultMap);
        } else {
            if (!src.startsWith(httpsHeader) && !src.startsWith(httpHeader)) {
                //the image is local image
                src = FileUtils.apUrlToFilePath(src);
            }

            // A final copy is needed because the anonymous callback below captures it, while src
            // itself was reassigned.
            final String imagePath = src;
            ImageService imageService = ServiceLocator.getService(ImageService.class);

            if (imageService == null) {
                Log.e(LOG_TAG, "Image service shouldn't be null");
                return;
            }
            // Loading is asynchronous, so the response is sent from onLoaded; a null drawable is
            // reported through reportLoadFailure.
            imageService.load(src, null, new ImageService.ImageCallback() {
                @Override
                public void onLoaded(Drawable drawable) {
                    if (drawable == null) {
                        reportLoadFailure(adapter);
                    } else {
                        sendImageInfo(drawable, imagePath, adapter);
                    }
                }
            });
        }
    }

    private void reportLoadFailure(JSContextAdapter adapter) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("msg", "Get image info: load image failed");
        adapter.failed(Status.EXCEPTION, errorMap);
    }

    /**
     * Sniffs the format with a bounds-only decode and derives the extension from outMimeType.
     */
    private String getImageExtension(byte[] data) {
        try {
            if (data == null || data.length == 0) {
                return "";
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            String mimeType = options.outMimeType;
            if (TextUtils.isEmpty(mimeType)) {
                return "";
            }
            // substring(6) drops the six-character "image/" prefix: "image/png" gives ".png" and
            // "image/jpeg" is mapped to ".jpg".
            String extension = mimeType.substring(6);
            switch (extension) {
                case "jpeg":
                    return ".jpg";
                default:
                    return "." + extension;
            }
        } catch (Exception e) {
            return "";
        }
    }

    private void sendImageInfo(Drawable drawable, String path, JSContextAdapter jsContextAdapter) {
        final String resultWidthKey = "width";
        final String resultHeightKey = "height";
        final String resultPathKey = "path";

        Map<String, Object> resultMap = new HashMap<>();
        if (drawable != null) {
            // The output format follows the source path; when ImageUtils finds no format, the call
            // fails before any bitmap is made.
            Bitmap.CompressFormat compressFormat = ImageUtils.getCompressFormat(path, jsContextAdapter);
            if (compressFormat == null) {
                resultMap.put("msg", "Output path of image.getImageInfo is empty");
                jsContextAdapter.failed(resultMap);
                return;
            }
            Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
            if (bitmap == null) {
                resultMap.put("msg", "Output path of image.getImageInfo is empty");
                jsContextAdapter.failed(resultMap);
                return;
            }

            try {
                File filesDir = jsContextAdapter.getContext().getFilesDir();
                // The image is re-encoded at quality 100 into the files directory, and the ap URL
                // of that copy is returned as the path.
                String bitmapPath = ImageUtils.saveBitmapToFile(jsContextAdapter, 100, filesDir, bitmap, compressFormat, false);
                if (TextUtils.isEmpty(bitmapPath)) {
                    resultMap.put("msg", "Output path of image.getImageInfo is empty");
                    jsContextAdapter.failed(resultMap);
                    return;
                }
                String resAppPath = FileUtils.filePathToApUrl(bitmapPath, "image");
                if (TextUtils.isEmpty(resAppPath)) {
                    resultMap.put("msg", "Output path of image.getImageInfo is empty");
                    jsContextAdapter.failed(resultMap);
                    return;
                }

                // Width and height come from the drawable's intrinsic size, not from decoding the
                // saved copy.
                resultMap.put(resultWidthKey, drawable.getIntrinsicWidth());
                resultMap.put(resultHeightKey, drawable.getIntrinsicHeight());
                resultMap.put(resultPathKey, resAppPath);
                jsContextAdapter.success(resultMap);
            } finally {
                bitmap.recycle();
            }

        } else {
            resultMap.put("msg", "Bitmap is empty due to drawable == null");
            jsContextAdapter.failed(Status.EXCEPTION, resultMap);
        }
    }

    private Map<String, String> buildSuccessResult() {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("success", "true");
        return resultMap;
    }
}
