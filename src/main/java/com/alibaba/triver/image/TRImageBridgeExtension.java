/*
 * Bridge extension that serves image actions for mini-app pages: previewing a list of images,
 * choosing images from camera or album, reading an image's size, type and orientation, and saving
 * an image to the device photo album. Each action gets its parameters through the bridge binding
 * annotations and answers through the supplied BridgeCallback, either directly or through a
 * JSContextAdapter that wraps the callback and the activity. When the app needs authentication,
 * remote http or https URLs must pass a domain whitelist check before they are used. Private
 * helpers parse request options, read files or streams into byte arrays and derive image metadata
 * from those bytes. saveImage runs its whitelist check and then delegates to
 * saveImageToPhotosAlbum, whose work runs only once the storage write permission request reports
 * granted.
 */
package com.alibaba.triver.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.util.Pair;
import android.text.TextUtils;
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
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.miniimage.AriverImageExtension;
import com.taobao.android.miniimage.ImageUtils;
import com.taobao.windmill.module.base.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TRImageBridgeExtension extends AriverImageExtension {
    /**
     * Tag used only by the Log.e call in the permission-denied path.
     */
    private static final String LOG_TAG = "TRImageBridgeExtension";

    /**
     * Opens a preview of the given images, starting at index current; a negative index gets a
     * plain msg response and no preview. Each entry is normalised into imageUrls before the
     * preview opens, and a single remote entry that fails the whitelist aborts the whole call.
     */
    @ActionFilter
    public void imageViewer(@BindingApiContext ApiContext apiContext,
                            @BindingParam(value = "images") String[] images,
                            @BindingParam(value = "init") int current,
                            @BindingRequest JSONObject request,
                            @BindingCallback BridgeCallback sendJSONResponse,
                            @BindingNode(App.class) App app,
                            @BindingParam(value = "__appxDomain") String appId) {
        JSContextAdapter adapter = new JSContextAdapter(sendJSONResponse, apiContext.getActivity());
        if (current < 0) {
            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("msg", "the value of current is smaller than 0");
            sendJSONResponse.sendJSONResponse(result);
        } else {
            String[] imageUrls = new String[images.length];
            int i = 0;
            for (String url : images) {
                try {
                    // An entry may be a JSON object string whose "u" field holds the URL; for a
                    // plain URL the parse throws, the exception is swallowed and the raw string is
                    // kept.
                    com.alibaba.fastjson.JSONObject urlObj = JSON.parseObject(url);
                    url = urlObj.getString("u");
                } catch (Throwable t) {
                }
                // The converted value, not the raw entry, is both checked against the whitelist
                // and forwarded to the preview.
                String appx = FileUtils.apUrlToFilePath(url);
                // Only http or https values are checked, and only when the app requires
                // authentication; local paths always pass.
                if (appx != null && (appx.startsWith("https://") || appx.startsWith("http://")) && TRiverUtils.needAuthentication(app)) {
                    if(!DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(appx, app, appId)){
                        BridgeResponse errorResult = BridgeResponse.newError(-1, "please insure your url  is in domain whitelist: " + appx);
                        sendJSONResponse.sendBridgeResponse(errorResult);
                        // Returning here means no preview opens, even for entries that were
                        // already accepted.
                        return;
                    }
                }
                // Every entry that is not rejected is stored, so imageUrls keeps the same length
                // and order as images, including any null conversion result.
                imageUrls[i] = appx;
                i++;
            }
            // The String array is round-tripped through JSON text to build the fastjson JSONArray
            // that openImagePreview takes.
            ImageUtils.openImagePreview(adapter, JSONArray.parseArray(JSON.toJSONString(imageUrls)), current);
        }
    }

    /**
     * A count of 0 is treated as unset and becomes 1; a negative count gets bridge error 1.
     * Otherwise the source flags, camera filter and crop ratio are resolved and the chooser opens
     * with an adapter that also carries the app context.
     */
    @Override
    @Remote
    @ActionFilter
    public void chooseImage(@BindingApiContext ApiContext apiContext,
                            @BindingParam(value = "sourceType") String[] sourceTypes,
                            @BindingParam(value = "sizeType") String[] sizeTypes,
                            @BindingParam(value = "count") int count,
                            @BindingParam(value = "isClipped", booleanDefault = true) boolean isClipped,
                            @BindingRequest JSONObject request,
                            @BindingCallback BridgeCallback sendJSONResponse) {
        if (count == 0) {
            // if count is not set, we will set it as default value 1
            count = 1;
        }
        // After the default above, only negative values such as -2 reach the error branch.
        if (count < 1) {
            sendJSONResponse.sendBridgeResponse(BridgeResponse.newError(1, "the value of count is smaller than one"));
        } else {
            Pair<Boolean, Boolean> sourceFlags = parseSourceType(sourceTypes);
            boolean sourceCamera = sourceFlags.first;
            boolean sourceAlbum = sourceFlags.second;
            boolean needCameraFilter = false;
            try {
                // The filter is enabled only when the value reads as the text "true"; any other
                // value, or a missing key, leaves it off.
                if (request != null && request.has("cameraFilter")) {
                    needCameraFilter = TextUtils.equals(request.getString("cameraFilter"), Boolean.TRUE.toString());
                }
            } catch (JSONException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            // Falls back to a 1:1 ratio when the request has no usable crop setting.
            Pair<Integer, Integer> cropRatioPair = parseCropRatio(request);
            ImageUtils.openImageChooser(
                    new JSContextAdapter(sendJSONResponse, apiContext.getActivity(), apiContext.getAppContext()),
                    sourceCamera,
                    sourceAlbum,
                    needCameraFilter,
                    isClipped,
                    cropRatioPair.first,
                    cropRatioPair.second,
                    count);
        }

    }

    /**
     * Returns (camera, album) flags. A null or empty array enables both; otherwise a flag is set
     * only by an exact "camera" or "album" entry. Duplicates are harmless, and unknown or empty
     * entries are ignored, so ["video"] yields (false, false).
     */
    private static Pair<Boolean ,Boolean> parseSourceType(String[] sourceTypes) {
        final String SOURCE_TYPE_PARAM_KEY = "sourceType";
        final String SOURCE_TYPE_CAMERA_PARAM = "camera";
        final String SOURCE_TYPE_ALBUM_PARAM = "album";
        boolean sourceCamera = false;
        boolean sourceAlbum = false;

        if (sourceTypes == null || sourceTypes.length == 0) {
            //if value absent by null, both camera and album should be functional.
            sourceCamera = true;
            sourceAlbum = true;
        } else {
            for (int i1 = 0; i1 < sourceTypes.length; i1++) {
                String value = sourceTypes[i1];
                if (!TextUtils.isEmpty(value)) {
                    switch (value) {
                        case SOURCE_TYPE_CAMERA_PARAM:
                            sourceCamera = true;
                            break;
                        case SOURCE_TYPE_ALBUM_PARAM:
                            sourceAlbum = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return new Pair<>(sourceCamera, sourceAlbum);
    }

    /**
     * Reads request.oneSelectionCrop.ratio as "W:H" and returns it as (width, height), defaulting
     * to (1, 1). For "16:9", divideIndex is 2, so width is 16 and height is 9.
     */
    @Nullable
    private static Pair<Integer, Integer> parseCropRatio(JSONObject request) {
        String CROP_PARAM_KEY = "oneSelectionCrop";
        String CROP_RATIO_PARAM_KEY = "ratio";
        int ratioWidth = 1;
        int ratioHeight = 1;

        try {
            if (request != null) {
                // org.json throws JSONException when the key is missing, so a request without
                // oneSelectionCrop ends in the outer catch with the 1:1 default.
                JSONObject cropObject = request.getJSONObject(CROP_PARAM_KEY);
                if (cropObject != null) {
                    String ratioString = cropObject.getString(CROP_RATIO_PARAM_KEY);
                    if (ratioString != null) {
                        int divideIndex = ratioString.indexOf(':');
                        // A string without ':' gives divideIndex -1, so substring throws; "a:b",
                        // "16:" or ":9" fail parseInt. Any failure resets both sides, even when
                        // the width had already parsed.
                        try {
                            ratioWidth = Integer.parseInt(ratioString.substring(0, divideIndex));
                            ratioHeight = Integer.parseInt(ratioString.substring(divideIndex + 1, ratioString.length()));
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            ratioWidth = 1;
                            ratioHeight = 1;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return new Pair<>(ratioWidth, ratioHeight);
    }

    /**
     * Replies with width, height, type and orientation, plus success "true" and the original src
     * as path. Errors are sent as a normal JSON response carrying an "error" key, not as a bridge
     * error. Only http, https and apml-prefixed sources are accepted.
     */
    @Override
    @ActionFilter
    public void getImageInfo(@BindingApiContext ApiContext apiContext,
                             @BindingParam(value = "src") String src,
                             @BindingRequest JSONObject request,
                             @BindingCallback BridgeCallback sendJSONResponse) {
        String PARAM_IMAGE_INFO = "src";
        String HTTPS_HEAD = "https://";
        String HTTP_HEAD = "http://";

        if (TextUtils.isEmpty(src)) {
            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("error", "src is empty");
            sendJSONResponse.sendJSONResponse(result);
            return;
        }

        // The empty branches only accept these prefixes and fall through; every other scheme is
        // rejected below.
        if (src.startsWith(HTTPS_HEAD) || src.startsWith(HTTP_HEAD)) {
            // https 或 http，网络图片
        } else if (src.startsWith("apml")) {
            // 本地图片
        } else {
            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("error", "src is not support !");
            sendJSONResponse.sendJSONResponse(result);
            return;
        }

        if (src.startsWith("https://resource/") || src.startsWith("apml")) {
            //内部处理 , 根据参数,获取到AP缓存文件
            String res = FileUtils.apUrlToFilePath(src);
            FileInputStream fis = null;
            try {
                // If the path mapping yields null, new File throws, and the generic catch reports
                // "parse error".
                File file = new File(res);
                fis = new FileInputStream(file);
                com.alibaba.fastjson.JSONObject result = readImageInfo(fis);
                result.put("success", "true");
                result.put("path", src);
                sendJSONResponse.sendJSONResponse(result);
                fis.close();
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("error", "parse error");
                sendJSONResponse.sendJSONResponse(result);
            }
        } else {
            //网络请求吧
            try {
                URL url = new URL(src);
                HttpURLConnection connection;
                connection = (HttpURLConnection) url.openConnection();
                // A plain GET; the body is read in full by readImageInfo.
                connection.setRequestMethod("GET");
                //设置连接超时为5秒
                connection.setConnectTimeout(5000);
                int resultCode = connection.getResponseCode();
                // Only 200 counts as success; any other code, such as 404, is reported as "network
                // error , code is 404".
                if (resultCode == 200) {
                    InputStream inputStream = null;
                    inputStream = connection.getInputStream();
                    com.alibaba.fastjson.JSONObject result = readImageInfo(inputStream);
                    result.put("path", src);
                    result.put("success", "true");
                    sendJSONResponse.sendJSONResponse(result);
                    inputStream.close();
                    connection.disconnect();
                } else {
                    com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                    result.put("error", "network error , code is " + resultCode);
                    sendJSONResponse.sendJSONResponse(result);
                }
            } catch (MalformedURLException e) {
                RVLogger.w(Log.getStackTraceString(e));
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("error", "url error");
                sendJSONResponse.sendJSONResponse(result);
            } catch (IOException e) {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("error", "io error");
                sendJSONResponse.sendJSONResponse(result);
            } catch (Exception e) {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("error", "unknown error : " + e.getMessage());
                sendJSONResponse.sendJSONResponse(result);
            }
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE and does all work in onGranted: it resolves the image bytes
     * from a remote URL or a local file, then saves them. Below Android Q the bytes go into a new
     * directory under the public Pictures folder; from Q on they are decoded to a Bitmap for
     * saveImageQ. Failures go through adapter.failed with error 2 (empty path), 13 (denied), 15
     * (cannot write) or 17 (no data or other failure).
     */
    @Override
    @ActionFilter
    public void saveImageToPhotosAlbum(@BindingApiContext ApiContext apiContext,
                                       @BindingParam(value = "filePath") final String filePath,
                                       @BindingRequest JSONObject request,
                                       @BindingCallback final BridgeCallback sendJSONResponse,
                                       @BindingNode(App.class) final App app,
                                       @BindingParam(value = "__appxDomain") final String appId) {

        final Activity activity = apiContext.getActivity();
        final JSContextAdapter adapter = new JSContextAdapter(sendJSONResponse, activity, apiContext.getAppContext());

        //Check permissions
        requestPermission(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        // When the mapping yields nothing, the raw filePath is used, so plain URLs
                        // and absolute paths still work.
                        String resource = FileUtils.apUrlToFilePath(filePath);
                        byte[] downloaded = new byte[0];

                        if (TextUtils.isEmpty(resource)) {
                            resource = filePath;
                        }

                        // resource is non-empty here because filePath was checked and serves as
                        // the fallback, so the condition comes down to an http or https prefix
                        // test.
                        if (!TextUtils.isEmpty(resource) && resource.startsWith("https://") || resource.startsWith("http://")) {
                            // This applies the whitelist to resolved http(s) sources whether the
                            // call came from saveImage or directly from the bridge.
                            if (TRiverUtils.needAuthentication(app) && !DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(resource, app, appId)) {
                                // domain whitelist check, as saveImage does
                                sendJSONResponse.sendBridgeResponse(new BridgeResponse.Error(-1, "please insure your url  is in domain whitelist"));
                                return;
                            }
                            // The transport service obtained through RVProxy fetches the URL, and
                            // its response stream is read fully into memory.
                            RVHttpRequest request = RVHttpRequest.newBuilder().url(resource).build();
                            RVDownloadRequest downloadRequest = new RVDownloadRequest();
                            downloadRequest.setDownloadUrl(resource);
                            InputStream inputStream = RVProxy.get(RVTransportService.class).httpRequest(request).getResStream();
                            downloaded = readStreamToBytes(inputStream);
                        } else {
                            // Anything else is treated as a local file path; File2byte returns
                            // null on any read failure, which leads to the "Image data is null"
                            // branch.
                            File file = new File(resource);
                            downloaded = File2byte(file);
                        }
                        // Both a null result and an empty array are treated as missing image data.
                        if (downloaded != null && downloaded.length > 0) {
                            // Save Image to albums
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                //Check SD card
                                if (isExternalStorageWritable()) {
                                    Context context = adapter.getContext();
                                    if (downloaded != null && context != null) {
                                        // The target is a directory in the public Pictures folder
                                        // named after the current time in milliseconds; the bytes,
                                        // that directory and the adapter are then handed to
                                        // writeToFile.
                                        File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.valueOf(System.currentTimeMillis()));
                                        // An existing directory is reused; if it can neither be
                                        // found nor created, the call fails with error 15 and
                                        // NO_PERMISSION.
                                        if (imagePath.exists() || imagePath.mkdir()) {
                                            writeToFile(downloaded, imagePath, adapter);
                                        } else {
                                            MediaScannerConnection.scanFile(activity, new String[]{imagePath.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                                            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                                            result.put("error", 15);
                                            result.put("msg", "No permission to write during image.saveImage");
                                            adapter.failed(Status.NO_PERMISSION, result);
                                        }
                                    } else {
                                        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                                        result.put("error", 17);
                                        result.put("msg", "Http response is null or Android Context is null");
                                        adapter.failed(Status.EXCEPTION, result);
                                    }
                                } else {
                                    com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                                    result.put("error", 15);
                                    result.put("msg", "No permission to write during image.saveImage");
                                    adapter.failed(Status.NO_PERMISSION, result);
                                }
                            } else {
                                // decodeStream returns null for bytes it cannot decode, and that
                                // result goes to saveImageQ unchanged.
                                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(downloaded));
                                saveImageQ(activity, bitmap, adapter);
                            }
                        } else {
                            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                            result.put("error", 17);
                            result.put("msg", "Image data is null");
                            adapter.failed(Status.EXCEPTION, result);
                        }
                    } catch (Throwable t) {
                        t.toString();
                        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                        result.put("error", 17);
                        result.put("msg", "Save image error");
                        adapter.failed(Status.EXCEPTION, result);
                    }
                } else {
                    com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                    result.put("error", 2);
                    result.put("msg", "url is empty");
                    adapter.failed(Status.PARAM_ERR, result);
                }
            }

            @Override
            public void onDenied(String action) {
                Log.e(LOG_TAG, "Permission denied");
                Map<String, Object> result = new HashMap<>();
                result.put("error", 13);
                result.put("errorMessage", "Permission denied");
                adapter.failed(result);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Alias of saveImageToPhotosAlbum that takes the image location as src. When the app needs
     * authentication, src must pass the whitelist whatever its scheme, so local paths are checked
     * here too. A passing source is then handled as filePath.
     */
    @ActionFilter
    public void saveImage(@BindingApiContext ApiContext apiContext,
                          @BindingParam(value = "src") final String src,
                          @BindingRequest JSONObject request,
                          @BindingCallback final BridgeCallback sendJSONResponse,
                          @BindingNode(App.class) App app,
                          @BindingParam(value = "__appxDomain") String appId){
        if(TRiverUtils.needAuthentication(app) && !DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(src, app, appId)){
            BridgeResponse.Error defaultResult = new BridgeResponse.Error(-1, "please insure your url  is in domain whitelist");
            sendJSONResponse.sendBridgeResponse(defaultResult);
            return;
        }
        saveImageToPhotosAlbum(apiContext, src, request, sendJSONResponse, app, appId);
    }

    /**
     * Reads the whole stream into memory so the same bytes can be decoded twice: once for bounds
     * and MIME type, once for EXIF. With inJustDecodeBounds set, only the header is parsed and no
     * pixels are allocated; undecodable data gives -1 for width and height.
     */
    private com.alibaba.fastjson.JSONObject readImageInfo(InputStream is) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] data;
        try {
            // A read failure becomes an empty array, so the result reports -1 dimensions and type
            // "unknown" instead of throwing.
            data = readStreamToBytes(is);
        } catch (IOException e) {
            data = new byte[0];
        }
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        int w = options.outWidth;
        int h = options.outHeight;
        jsonObject.put("width", w);
        jsonObject.put("height", h);

        // For example "image/png" becomes "png" and "image/jpeg" becomes "jpeg". A type matching
        // none of the checks, such as "image/webp", is returned as the full MIME string.
        String mimeType = options.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "unknown";
        } else if (mimeType.contains("jpg")) {
            mimeType = "jpg";
        } else if (mimeType.contains("png")) {
            mimeType = "png";
        } else if (mimeType.contains("gif")) {
            mimeType = "gif";
        } else if (mimeType.contains("jpeg")) {
            mimeType = "jpeg";
        }

        jsonObject.put("type", mimeType);
        String orientation = "up";
        try {
            // The EXIF reader works on a fresh stream over the same bytes. A missing orientation
            // tag makes parseInt throw, and the catch keeps the default "up".
            ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(data));
            String orientationStr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

            int orientationInt = Integer.parseInt(orientationStr);
            // Only normal and the three rotations are mapped; mirrored orientations keep "up".
            switch (orientationInt) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = "up";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = "down";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = "right";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = "left";
                    break;
            }
        } catch (Exception e) {
            RVLogger.e("getImageInfo", "parse image orientation info error : " + e.getMessage());
        }
        jsonObject.put("orientation", orientation);

        if (bitmap != null) {
            bitmap.recycle();
        }
        return jsonObject;
    }

    //文件读取为byte数组
    public static byte[] File2byte(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return buffer;
    }

    /**
     * Copies the stream to a byte array in 4096-byte chunks until read returns -1. It leaves
     * closing the stream to the caller, and read errors propagate as IOException.
     */
    private byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int rc = 0;
        while (-1 != (rc = inputStream.read(buffer))) {
            byteArrayOutputStream.write(buffer, 0, rc);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
