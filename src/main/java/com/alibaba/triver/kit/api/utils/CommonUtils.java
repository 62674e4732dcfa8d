/*
 * Static helpers for an Android mini-app runtime. They read switches and URLs from remote config
 * groups through IConfigProxy, rewrite URL query strings with their own percent-encoder, resolve
 * content and document URIs to file paths, send tracking and global events, and read app, plugin
 * and start-parameter data. The favor-animation helpers form one flow:
 * getCustomFirstFavorAnimResUrl or getDefaultFirstFavorAnimResUrl picks a zip URL, and
 * downloadLottieFavAnimRes extracts it into a custom or default directory and writes a marker file
 * named by the URL's MD5. isLottieResFileExisted later checks for that marker and data.json. The
 * class holds only constant fields, and it fetches services through RVProxy on each call.
 */
package com.alibaba.triver.kit.api.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.EntryInfo;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtils {
    private static final String TAG = "TriverKitApi.CommonUtils";

    //是否禁止降级线程初始化JSEngine，默认false
    public static boolean isForbidLYInitJSEngine() {
        // Any failure, including a missing config proxy, is swallowed and gives false. Only the
        // exact lowercase string "true" in the ariver_common_config group turns the switch on, so
        // "TRUE" or "1" read as false.
        try {
            Map<String, String> groups = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
            if (null != groups) {
                String options = groups.get("forbidLYInitJSEngine");
                if (!TextUtils.isEmpty(options)) {
                    return "true".equals(options);
                }
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Tries Color.parseColor first, for forms such as "#RRGGBB" and "#AARRGGBB", then falls back
     * to a decimal integer. For example "#FF0000" gives 0xFFFF0000, while "16711680" gives
     * 0x00FF0000 with zero alpha. Empty, null or unparseable input returns 0, which is fully
     * transparent.
     */
    public static int parseColor(String colorString) {
        int color = 0;
        if (!TextUtils.isEmpty(colorString)) {
            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                try {
                    color = Integer.parseInt(colorString);
                } catch (Exception e2) {
                    RVLogger.e(TAG, "parseColor", e2);
                }
            }
        }
        return color;
    }

    /**
     * Used by isApkDebug(). The environment service is looked up on every call, not cached.
     */
    private static Application getApplicationContext() {
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the host application's info. A missing application or any
     * exception gives false.
     */
    public static boolean isApkDebug() {
        try {
            Application app = getApplicationContext();
            if (app == null) {
                return false;
            }
            ApplicationInfo info = app.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same check as isApkDebug() but from a caller-supplied context. If the application context is
     * not an Application, the cast throws and the catch returns false.
     */
    public static boolean isApkDebug(Context context) {
        try {
            if (context == null) {
                return false;
            }
            ApplicationInfo info = ((Application) context.getApplicationContext()).getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * convert dip or dp value to px value.
     */
    public static int dip2px(Context context, float dipValue) {
        if (null == context) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // The product is truncated, not rounded: 25dp at density 2.75 gives 68.75 and returns 68.
        return (int) (dipValue * scale);
    }

    /**
     * Calls the platform's hidden SystemProperties.get(key) by reflection. Any lookup,
     * instantiation or invocation failure leaves the empty string as the result.
     */
    public static String get(String key) {
        String ret = "";
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getMethod("get", new Class<?>[]{String.class});
            ret = (String) getMethod.invoke(SystemPropertiesClass.newInstance(), key);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int getStatusBarHeight(Context context) {
        // 获取status_bar_height资源的ID
        int result = dip2px(context, 25);
        // The 25dp value computed above stays the result whenever reflection fails. Otherwise the
        // integer resource id read from the internal dimen class is resolved to pixels for this
        // context. With a null context dip2px gives 0 and the later exception is caught, so 0 is
        // returned.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Adds the app id under two keys, plus the page's hash path and a fixed SDK version, then
     * copies the extra pairs. Because the pairs are put afterwards, a pair with the same key
     * replaces the base value. Nothing is sent when no tracking proxy is registered.
     */
    public static void commitViewHit(Page page, String controlName, Pair<String, String>... infos) {
        if (page == null) {
            return;
        }
        IUserTrackProxy userTrackProxy = RVProxy.get(IUserTrackProxy.class);
        if (userTrackProxy != null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("miniapp_id", page.getApp().getAppId());
            data.put("appId", page.getApp().getAppId());
            data.put("currentPagePath", UrlUtils.getHash(page.getPagePath()));
            data.put("SDKVersion", "2.0");
            if (infos != null) {
                for (Pair<String, String> info : infos) {
                    data.put(info.first, info.second);
                }
            }
            // The control name is prefixed, so "share" is reported as "Button-share".
            userTrackProxy.controlHit("Button-" + controlName, data);
        }
    }

    /**
     * Like commitViewHit but attaches an exposure tag to the view. Only the mini-app id is added
     * before the caller's pairs, which may override it.
     */
    public static void setExposureTag(TinyApp app, View view, String arg, String seedid, Pair<String, String>... infos) {
        if (app == null) {
            return;
        }
        IUserTrackProxy userTrackProxy = RVProxy.get(IUserTrackProxy.class);
        if (userTrackProxy != null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("miniapp_id", app.getAppId());
            if (infos != null) {
                for (Pair<String, String> info : infos) {
                    data.put(info.first, info.second);
                }
            }
            userTrackProxy.setExposureTag(view, arg, seedid, data);
        }
    }

    /**
     * True when either a per-app custom URL or the default favor-animation URL is configured,
     * because getLottieConfigUrl falls back from one to the other.
     */
    public static boolean hasLottieConfigUrl(String appId) {
        return !TextUtils.isEmpty(getLottieConfigUrl(appId));
    }

    /**
     * Reads the fillAppInfo flag from the query of whichever animation URL applies. A missing
     * parameter, a missing URL or a parse error gives false. Values "false" and "0" read as false,
     * and any other present value as true.
     */
    public static boolean hasFillAppInfo(String appId) {
        String url = getLottieConfigUrl(appId);
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                return uri.getBooleanQueryParameter("fillAppInfo", false);
            } catch (Exception e) {
                RVLogger.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Same lookup as hasFillAppInfo but for the showBtn query flag.
     */
    public static boolean hasShowBtn(String appId) {
        String url = getLottieConfigUrl(appId);
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                return uri.getBooleanQueryParameter("showBtn", false);
            } catch (Exception e) {
                RVLogger.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * The per-app custom URL wins. The default is used only when the custom one is null or empty.
     */
    public static String getLottieConfigUrl(String appId) {
        String url = getCustomFirstFavorAnimResUrl(appId);
        if (TextUtils.isEmpty(url)) {
            url = getDefaultFirstFavorAnimResUrl();
        }
        return url;
    }

    /**
     * Unlike hasLottieConfigUrl, ignores the default URL. So it tells only whether this app id is
     * listed for the custom package.
     */
    public static boolean isCustomLottieRes(String appId) {
        String customFirstFavorAnimResUrl = getCustomFirstFavorAnimResUrl(appId);
        if (!TextUtils.isEmpty(customFirstFavorAnimResUrl)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same directory choice as downloadLottieFavAnimRes: the custom directory when a
     * custom URL exists, else the default one. The resource counts as present only when the
     * directory, the marker named md5(url) and data.json all exist. A changed URL therefore gives
     * a new marker name and reports false until the package is downloaded again.
     */
    public static boolean isLottieResFileExisted(Context context, String appId) {
        String url = getCustomFirstFavorAnimResUrl(appId);
        boolean isCustom = true;
        if (TextUtils.isEmpty(url)) {
            isCustom = false;
            url = getDefaultFirstFavorAnimResUrl();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
        }
        File root = FileUtils.getLocalFilePath(context, isCustom ? CUSTOM_LOTTIE_DIR : DEFAULT_LOTTIE_DIR);
        if (!root.exists()) {
            RVLogger.d(TAG, "isLottieResFileExisted: root not exist");
            return false;
        }
        File md5 = new File(root, CommonUtils.md5(url));
        if (!md5.exists()) {
            RVLogger.d(TAG, "isLottieResFileExisted: md5 not existtrue");
            return false;
        }
        File dataJson = new File(root, "data.json");
        if (!dataJson.exists()) {
            RVLogger.d(TAG, "isLottieResFileExisted: data.json not exist");
            return false;
        }
        return true;
    }

    /**
     * Merges the '&'-separated pairs in query into the uri's query. If the existing query has a
     * page parameter, the new pairs go into that page value's own query; else, if it has a query
     * parameter, they go into that; otherwise they are added at top level. New pairs replace
     * existing ones with the same key, and LinkedHashMap keeps the original order with new keys
     * appended. Any exception returns the uri unchanged.
     */
    public static Uri appUrlQuery(Uri uri, String query) {
        if (TextUtils.isEmpty(query)) {
            return uri;
        }
        String[] newQueryArray = query.split("&");
        if (newQueryArray == null) {
            return uri;
        }
        try {
            Map<String, String> parmMap = new LinkedHashMap<String, String>();
            Map<String, String> pageParams = new LinkedHashMap<String, String>();
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                String[] queryArray = uri.getEncodedQuery().split("&");
                for (String q : queryArray) {
                    // Splitting on '=' keeps only the text up to a second '=' as the value. A pair
                    // without a value, such as "flag" or "flag=", is skipped. Values stay in their
                    // encoded form here.
                    String[] p = q.split("=");
                    if (p != null && p.length > 1) {
                        parmMap.put(p[0], p[1]);
                    }
                }
            }
            if (parmMap.containsKey("page")) {
                String page = parmMap.get("page");
                page = Uri.decode(page);
                if (!TextUtils.isEmpty(page)) {
                    // Keeps the page text up to and including the first '?', e.g. "pages/a?x=1"
                    // gives "pages/a?". With no '?', indexOf is -1 and the prefix is empty.
                    String prex = page.substring(0, page.indexOf("?") + 1);
                    Uri pageUri = Uri.parse(page);
                    // Only a plugin-private page has its existing query carried over. For other
                    // schemes pageParams starts empty, so the rebuilt page value holds just the
                    // prefix and the new pairs.
                    if ("plugin-private".equals(pageUri.getScheme())) {
                        String pluginQuery = pageUri.getQuery();
                        pluginQuery = Uri.decode(pluginQuery);
                        if (!TextUtils.isEmpty(pluginQuery)) {
                            String[] pt = pluginQuery.split("&");
                            for (String q : pt) {
                                String[] p = q.split("=");
                                if (p != null && p.length > 1) {
                                    pageParams.put(p[0], p[1]);
                                }
                            }
                        }
                    }
                    // New pairs are applied after the page's own pairs, so they win on duplicate
                    // keys. The page value is then re-encoded as a whole and stored back.
                    splitQuery(newQueryArray, pageParams);
                    String pageValue = handleParams(prex, pageParams);
                    parmMap.put("page", pageValue);
                }
            } else if (parmMap.containsKey("query")) {
                // Same merge as for page, but the stored query value gets no prefix.
                String query_ = parmMap.get("query");
                query_ = Uri.decode(query_);
                if (!TextUtils.isEmpty(query_)) {
                    String[] qs = query_.split("&");
                    for (String q : qs) {
                        String[] p = q.split("=");
                        if (p != null && p.length > 1) {
                            pageParams.put(p[0], p[1]);
                        }
                    }
                }

                splitQuery(newQueryArray, pageParams);
                String pageValue = handleParams("", pageParams);
                parmMap.put("query", pageValue);
            } else {
                splitQuery(newQueryArray, parmMap);
            }
            // Each value is decoded once and re-encoded, so already-encoded values are not encoded
            // twice. For example, "a%20b" decodes to "a b" and is written back as "a%20b", and a
            // '+' decodes to a space and comes out as %20. A value that fails to decode, such as
            // "100%", is encoded as it stands.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : parmMap.entrySet()) {
                //先decode再编码，decode失败时直接编码原值
                try {
                    String deCode = URLDecoder.decode(entry.getValue(), "UTF-8");
                    sb.append(encode(entry.getKey())).append("=").append(encode(deCode)).append("&");
                } catch (Exception e) {
                    sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue())).append("&");
                }
            }
            String query_ = "";
            // Drops the trailing '&'. With no parameters the query becomes empty.
            if (sb.length() > 0) {
                query_ = sb.substring(0, sb.length() - 1);
            }
            return uri.buildUpon()
                    .encodedQuery(query_)
                    .build();
        } catch (Exception e) {
            RVLogger.e("url parse exception: " + e.getMessage());
        }
        return uri;
    }

    //组装链接
    private static void splitQuery(String[] newQueryArray, Map<String, String> parmMap) {
        // Writes each "key=value" pair into the map, replacing an equal key. It uses the same
        // split rule as the caller's parsing, so valueless pairs are skipped.
        for (String q : newQueryArray) {
            String[] p = q.split("=");
            if (p != null && p.length > 1) {
                parmMap.put(p[0], p[1]);
            }
        }
    }

    //再次编码
    private static String handleParams(String prex, Map<String, String> pageParams) {
        // Builds the prefix plus key=encodedValue pairs joined by '&', then encodes the whole
        // string again so it can sit as one parameter value. Entries with an empty key or value
        // are left out. The last character is cut to drop the trailing '&', or the prefix's '?'
        // when no pair was added. With neither prefix nor pairs the substring call throws, and the
        // catch returns an empty string.
        try {
            StringBuilder psb = new StringBuilder();
            if (!TextUtils.isEmpty(prex)) {
                psb.append(prex);
            }

            for (Map.Entry<String, String> entry : pageParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                psb.append(key).append("=").append(Uri.encode(value, "utf-8")).append("&");
            }
            return Uri.encode(psb.substring(0, psb.length() - 1), "utf-8");
        } catch (Exception e) {
            RVLogger.e("url parse exception: " + e.getMessage());
        }
        return "";
    }

    /**
     * Overload that takes the new parameters as a JSON object. Existing parameters are read in
     * decoded form by getQueryParameter, which keeps only the first value of a repeated name. JSON
     * entries replace same-named ones, new keys are appended, and everything is re-encoded with
     * encode(). A null object returns the uri unchanged.
     */
    public static Uri appUrlQuery(Uri uri, JSONObject query) {
        if (query == null) {
            return uri;
        }
        Map<String, String> parmMap = new LinkedHashMap<String, String>();
        for (String param : uri.getQueryParameterNames()) {
            parmMap.put(param, uri.getQueryParameter(param));
        }
        for (String key : query.keySet()) {
            String value = query.getString(key);
            parmMap.put(key, value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parmMap.entrySet()) {
            sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue())).append("&");
        }
        String param = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        return uri.buildUpon().encodedQuery(param).build();
    }

    /**
     * Upper-case digits shared by encode() and toHex(), so percent escapes such as "%2F" and MD5
     * strings both come out in upper case.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final int NOT_FOUND = -1;

    /**
     * Percent-encodes every character outside A-Z, a-z, 0-9 and "_-.~" using the UTF-8 bytes of
     * each run, so "a b/é" becomes "a%20b%2F%C3%A9". A space gives %20, never '+'. Null returns
     * null, and a string needing no encoding is returned as the same instance without allocating a
     * builder.
     */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder result = null;
        int pos = 0;
        int end = s.length();
        while (pos < end) {
            // Find the next run of characters that do not need to be encoded.
            int safeCharactersStart = pos;
            while (pos < end && isAllowed(s.charAt(pos))) {
                pos++;
            }
            // We've reached the end of the input.
            if (pos == end) {
                if (safeCharactersStart == 0) {
                    return s;
                } else {
                    result.append(s, safeCharactersStart, pos);
                    return result.toString();
                }
            }
            // Found a character that needs to be encoded. Allocate a result if necessary.
            if (result == null) {
                result = new StringBuilder();
            }
            // Encode safe characters that we skipped above.
            if (pos > safeCharactersStart) {
                result.append(s, safeCharactersStart, pos);
            }
            // Find the next run of characters that must be encoded.
            int encodeStart = pos++; // Already checked the character. Skip it.
            while (pos < end && !isAllowed(s.charAt(pos))) {
                pos++;
            }
            String toEncode = s.substring(encodeStart, pos);
            try {
                byte[] bytes = toEncode.getBytes(DEFAULT_ENCODING);
                for (byte aByte : bytes) {
                    result.append('%');
                    // The byte is widened to int, and masking with 0xf0 before the shift keeps the
                    // index in 0..15 even for negative bytes. For example (byte)0xC3 gives 0xC0 >>
                    // 4 = 12, which is 'C'.
                    result.append(HEX_DIGITS[(aByte & 0xf0) >> 4]);
                    result.append(HEX_DIGITS[aByte & 0xf]);
                }
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this branch is treated as
                // impossible.
                throw new AssertionError(e);
            }
        }
        return result == null ? s : result.toString();
    }

    /**
     * Only ASCII letters, digits and these four marks pass through unchanged. Characters such as
     * '*', '!' and '/' are encoded.
     */
    private static boolean isAllowed(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "_-.~".indexOf(c) != NOT_FOUND;
    }

    //反馈源头
    public static final String FEEDBACK_APP_ID = "3000000002007701";
    //小程序源头包
    public static final String DEFAULT_LOTTIE_DIR = "WMLLottie";
    //定制包
    public static final String CUSTOM_LOTTIE_DIR = "CustomWMLLottie";

    /**
     * Null-safe comparison against the fixed feedback app id; a null appId gives false.
     */
    public static boolean isFeedbackApp(String appId) {
        return TextUtils.equals(FEEDBACK_APP_ID, appId);
    }

    /**
     * Builds a URL that reopens the current page. For a windmill app the start URL gets the page
     * path as _wml_path. Otherwise the ori_url start parameter gets, as page, the part between the
     * first and second '#' of the page path: "index.html#pages/home?id=2" adds
     * page=pages/home?id=2 in encoded form. Any exception is logged and yields null.
     */
    public static String buildFeedBackFromPage(Page page) {
        try {
            if (page == null || page.getApp() == null) {
                return null;
            }
            if (page.getApp().isWindmillApp()) {
                String startUrl = page.getApp().getStartUrl();
                String path = page.getPagePath();
                return Uri.parse(startUrl).buildUpon().appendQueryParameter("_wml_path", path).build().toString();
            } else {
                String startUrl = page.getApp().getStartParams().getString("ori_url");
                String path = page.getPagePath();
                String[] paths = path.split("#");
                // A path without a "#" mark gives null here.
                if (paths == null || paths.length < 2) {
                    return null;
                }
                String querys = paths[1];
                return Uri.parse(startUrl).buildUpon().appendQueryParameter("page", querys).build().toString();
            }
        } catch (Exception e) {
            RVLogger.w(TAG, "buildFromPage: ", e);
        }
        return null;
    }

    /**
     * Before API 19 the uri is queried directly for its media data column. A null cursor or a
     * missing column throws inside the try and leaves null. From API 19 on, resolution is
     * delegated to getImageAbsolutePath.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        String filePath = null;
        if (uri == null || context == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            filePath = getImageAbsolutePath(context, uri);
        } else {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * operate 4.4,get uri path; failed return null
     */
    @TargetApi(19)
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, imageUri)) {
            // Document ids here look like "primary:DCIM/a.jpg", which maps to the external storage
            // directory plus "/DCIM/a.jpg". Ids for other volumes fall through to the final null.
            if (isExternalStorageDocument(imageUri)) {
                String docId = DocumentsContract.getDocumentId(imageUri);
                String[] split = docId.split(":");
                if (split == null || split.length < 2) {
                    return null;
                }
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(imageUri)) {
                // A downloads document id must parse as a long. It is appended to the public
                // downloads content uri and that row's data column is read; a non-numeric id
                // returns null.
                String id = DocumentsContract.getDocumentId(imageUri);
                if (TextUtils.isEmpty(id)) {
                    return null;
                }
                Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                if (contentUri == null) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(imageUri)) {
                // A media document id such as "image:42" selects row _id=42 from the images, video
                // or audio table, chosen by the type prefix.
                String docId = DocumentsContract.getDocumentId(imageUri);
                if (TextUtils.isEmpty(docId)) {
                    return null;
                }
                String[] split = docId.split(":");
                if (split.length < 2) {
                    return null;
                }
                String type = split[0];
                if (TextUtils.isEmpty(type)) {
                    return null;
                }
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[] {
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            // For a plain content uri, the photos provider's uri yields its last path segment; any
            // other uri is queried for its data column.
            if (isGooglePhotosUri(imageUri)) {
                return imageUri.getLastPathSegment();
            }
            return getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        return null;
    }

    /** get uri path */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the media data column of the first row matching the selection. No row, a null
        // cursor or any query error gives null. Any cursor that was returned is closed in the
        // finally block.
        String path = null;
        String[] projection = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(column_index);
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /** @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider. */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /** @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is Google Photos. */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /** @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider. */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /** @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is MediaProvider. */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Broadcasts a favorChange global event carrying the new state and the app id. Returns true
     * whenever an app is given.
     */
    public static boolean sendFavorChangeEvent(TinyApp app, boolean favor) {
        if (app == null) {
            return false;
        }
        JSONObject params = new JSONObject();
        params.put("result", favor);
        params.put("appId", app.getAppId());
        app.sendGlobalEvent("favorChange", params);
        return true;
    }

    /**
     * Same pattern for a shareTarget event; target and from are passed as given, including null.
     */
    public static boolean sendShareTarget(TinyApp app, String target, String from) {
        if (app == null) {
            return false;
        }
        JSONObject params = new JSONObject();
        params.put("target", target);
        params.put("from", from);
        app.sendGlobalEvent("shareTarget", params);
        return true;
    }

    /**
     * 下载lottie资源包
     */
    @WorkerThread
    public static boolean downloadLottieFavAnimRes(Context context, String appId) {
        // Chooses the custom or default zip URL the same way as getLottieConfigUrl and downloads
        // it. It then empties the matching directory, extracts the entries into it, and creates
        // the md5(url) marker that isLottieResFileExisted checks. Any exception, including a
        // network or I/O failure, is logged and returns false.
        try {
            boolean isCustomRes = false;
            String url = getCustomFirstFavorAnimResUrl(appId);
            if (!TextUtils.isEmpty(url)) {
                isCustomRes = true;
            } else {
                url = getDefaultFirstFavorAnimResUrl();
            }
            if (url == null) {
                return false;
            }
            RVTransportService transportService = RVProxy.get(RVTransportService.class);
            RVHttpRequest request = RVHttpRequest.newBuilder().url(url).build();
            RVHttpResponse response = transportService.httpRequest(request);
            InputStream inputStream = response.getResStream();
            // A non-200 status or a missing body stops here, before the directory is touched, so
            // an earlier extraction stays in place.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK || inputStream == null) {
                return false;
            }
            File destDir = FileUtils.getLocalFilePath(context, isCustomRes ? CUSTOM_LOTTIE_DIR : DEFAULT_LOTTIE_DIR);

            if (!destDir.exists()) { //如果目标目录不存在，则创建
                destDir.mkdir();
            }
            // The directory is emptied before extraction, so files and the marker of a previous
            // package do not remain next to the new one.
            FileUtils.removeFilesInDirectory(destDir);

            String unZippath = destDir.getAbsolutePath();
            // 使用ZipInputStream输入流来解压文件
            ZipInputStream zin = new ZipInputStream(inputStream);
            ZipEntry entry; // 每个zip条目的实例
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                if (!TextUtils.isEmpty(name)) {
                    // Entries containing "../" are skipped. After '*' characters are turned into
                    // '/', the canonical path must still lie under the target directory, or the
                    // entry is skipped.
                    if (name.contains("../")) {
                        //忽略该文件
                        continue;
                    }
                    String temp = unZippath + File.separator + name;
                    temp = temp.replaceAll("\\*", "/");
                    if (!isInsideDirectory(unZippath, temp)) {
                        //忽略该文件
                        continue;
                    }
                    // The parent folder is cut at the last '/'. For an entry named "anim/" this
                    // gives ".../anim", which mkdirs creates, so the entry itself is then skipped
                    // below as a directory.
                    int index = temp.lastIndexOf('/');
                    String folder = temp.substring(0, index);//截取文件夹路径，
                    File folderFile = new File(folder);
                    if (!folderFile.exists()) {
                        folderFile.mkdirs();
                    }
                    File file = new File(temp);
                    if (file.isDirectory()) {
                        continue;
                    }
                    //读取写到指定的路径中
                    FileOutputStream fout = new FileOutputStream(temp);
                    final int BUFFER = 2048;
                    int count;
                    byte[] data = new byte[BUFFER];
                    while ((count = zin.read(data)) > 0) {
                        fout.write(data, 0, count);
                    }
                    fout.flush();
                    // sync pushes the file's bytes to storage before the marker file is created
                    // after the loop.
                    fout.getFD().sync();
                    fout.close();
                }
            }
            zin.close();
            //以url的md5为文件名记录该资源包已解压
            File zipMd5File = new File(unZippath, md5(url));
            if (!zipMd5File.exists()) {
                zipMd5File.createNewFile();
            }

            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "mPreLoadFavAnimRes: ", e);
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * to the base so a sibling such as ".../WMLLottie2/x" does not count as inside
     * ".../WMLLottie".
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns the newFirstFavorAnimResUrl entry of the group_windmill_common config. A null or
     * empty group gives null.
     */
    public static String getDefaultFirstFavorAnimResUrl() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup("group_windmill_common");
        if (configs != null && !configs.isEmpty()) {
            return configs.get("newFirstFavorAnimResUrl");
        }
        return null;
    }

    /**
     * customFirstFavorAnimResAppIds 中配置的appid（JsonArr 数据格式）使用 newCustomFirstFavorAnimResUrl 资源包
     */
    public static String getCustomFirstFavorAnimResUrl(String appId) {
        // The appId must appear as an element of the JSON array stored under
        // customFirstFavorAnimResAppIds; only then is newCustomFirstFavorAnimResUrl returned. For
        // example, appId "123" with ["123","456"] matches. An empty appId, a missing array or no
        // match gives null.
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup("group_windmill_common");
        if (configs != null && !configs.isEmpty()) {
            boolean needCustom = false;
            //解析 customFirstFavorAnimResAppIds 字段
            if (!TextUtils.isEmpty(appId)) {
                String customFirstFavorAnimResAppIds = configs.get("customFirstFavorAnimResAppIds");
                if (customFirstFavorAnimResAppIds != null) {
                    JSONArray customAppIdsArr = JSONArray.parseArray(customFirstFavorAnimResAppIds);
                    for (int i = 0; i < customAppIdsArr.size(); i++) {
                        if (TextUtils.equals(appId, customAppIdsArr.getString(i))) {
                            needCustom = true;
                            break;
                        }
                    }
                }
            }
            if (needCustom) {
                return configs.get("newCustomFirstFavorAnimResUrl");
            }
        }
        return null;
    }

    /**
     * Returns the upper-case hex MD5 of the bytes: 32 characters for the 16-byte digest. Any
     * failure returns null.
     */
    public static String md5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike the byte[] overload, failures are rethrown as RuntimeException, so a null string
     * throws. The text is hashed as UTF-8, so the same URL always maps to the same marker file
     * name.
     */
    public static String md5(String data) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(data.getBytes("utf-8"));
            return toHex(array);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Emits the high nibble, then the low nibble of each byte. The & 0xf after the shift drops the
     * sign bits of negative bytes, so (byte)0x9E gives "9E".
     */
    private static String toHex(byte[] array) {
        StringBuilder builder = new StringBuilder(array.length * 2);
        for (int i = 0; i < array.length; i++) {
            builder.append(HEX_DIGITS[(array[i] >> 4) & 0xf]);
            builder.append(HEX_DIGITS[(array[i]) & 0xf]);
        }
        return builder.toString();
    }

    /**
     * 详情loading使用简易实现
     */
    public static boolean openShopLoadingSimple() {
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup(
                "triver_common_config");
        // Defaults to true. Only the exact value "false" in triver_common_config turns the simple
        // loading off, and a missing group or key keeps it on.
        if (configs != null) {
            return !"false".equals(configs.get("openShopLoadingSimple"));
        } else {
            return true;
        }
    }

    /**
     * 根据组件静态表配置 是否关闭预加载调度器
     */
    public static boolean closePreloadScheduler() {
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup(
                "triver_common_config");
        if (configs != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so every other
            // value keeps the scheduler open.
            String key = configs.get("closePreloadScheduler");
            if (!TextUtils.isEmpty(key)) {
                try {
                    return Boolean.parseBoolean(key);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closePreloadScheduler error", e);
                }
            }
        }
        return false;
    }

    /**
     * The needClosedPreloadSchedulerPoints entry is a comma list of point type names compared
     * exactly, with no trimming. So "A, B" matches A but not B. A null point type gives false.
     */
    public static boolean closePreloadSchedulerPoints(
            PreloadScheduler.PointType pointType) {
        if (null == pointType) {
            return false;
        }
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup(
                "triver_common_config");
        if (configs != null) {
            String key = configs.get("needClosedPreloadSchedulerPoints");
            if (!TextUtils.isEmpty(key)) {
                String[] pntArray = key.split(",");
                for (String str : pntArray) {
                    if (str.equals(pointType.name())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same exact comma-list match as closePreloadSchedulerPoints, against
     * needClosedPreloadSchedulerJobs and the given job name.
     */
    public static boolean closePreloadSchedulerJob(String jobName) {
        if (TextUtils.isEmpty(jobName)) {
            return false;
        }
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup(
                "triver_common_config");
        if (configs != null) {
            String key = configs.get("needClosedPreloadSchedulerJobs");
            if (!TextUtils.isEmpty(key)) {
                String[] jobArray = key.split(",");
                for (String str : jobArray) {
                    if (str.equals(jobName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects monitoring fields, each only when its source object exists: app id, deploy and
     * developer versions, template id, and the bizType and subBizType integers. Extend infos are
     * read only when the app info model exists. A missing bizType integer becomes the text "null"
     * through String.valueOf.
     */
    public static HashMap<String, String> getBasicAppMonitorData(App app) {
        HashMap<String, String> basicMap = new HashMap<>();
        if (app != null) {
            basicMap.put("miniAppId", app.getAppId());
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null) {
                AppInfoModel infoModel = appModel.getAppInfoModel();
                if (infoModel != null) {
                    basicMap.put("deployVersion", infoModel.getVersion());
                    basicMap.put("developerVersion", infoModel.getDeveloperVersion());
                    TemplateConfigModel templateConfigModel = infoModel.getTemplateConfig();
                    if (templateConfigModel != null) {
                        basicMap.put("templateId", templateConfigModel.getTemplateId());
                    }
                    JSONObject extendInfos = appModel.getExtendInfos();
                    if (extendInfos != null) {
                        basicMap.put("bizType", String.valueOf(extendInfos.getInteger("bizType")));
                        basicMap.put("subBizType", String.valueOf(extendInfos.getInteger("subBizType")));
                    }
                }
            }
        }
        return basicMap;
    }

    /**
     * 从mini信息里面解析模板信息
     *
     * @param app app
     * @return 如果没有解析出来，则会返回null
     */
    public static String getAppFrameType(App app) {
        // Later sources are read only while the value is still empty, in this order: the app
        // model's frameTempType, the _frame_type start parameter, then frameTempType inside the
        // entry info's extendInfo. A null app or a missing extendInfo object throws inside the
        // try.
        String frameType = null;
        try {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null) {
                if (appModel.getExtendInfos() != null) {
                    frameType = appModel.getExtendInfos().getString("frameTempType");
                }
            }

            if (TextUtils.isEmpty(frameType) && app.getStartParams() != null) {
                frameType = app.getStartParams().getString("_frame_type");
            }

            EntryInfo entryInfo = app.getData(EntryInfo.class);
            if (TextUtils.isEmpty(frameType) && entryInfo != null && entryInfo.extraInfo != null) {
                JSONObject extendInfo = entryInfo.extraInfo.getJSONObject("extendInfo");
                frameType = extendInfo.getString("frameTempType");
            }
        } catch (Exception e) {
            //ignore, 解析失败时返回已解析到的结果
        }
        return frameType;
    }

    /**
     * 是否真机调试
     */
    public static boolean isMiniAppDebug(App app) {
        if (app == null) {
            return false;
        }
        if (app.getStartParams() != null) {
            return isMiniAppDebug(app.getStartParams());
        }
        return false;
    }

    /**
     * 是否真机调试
     */
    public static boolean isMiniAppDebug(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        // True only when nbsource holds the String "debug"; a value of any other type is not
        // equal.
        if (bundle.containsKey("nbsource") && "debug".equals(bundle.get("nbsource"))) {
            return true;
        }
        return false;
    }

    /**
     * Matches appId against PluginModel.getAppId() among the app's declared plugins first, then
     * its dynamic ones, and returns the first match's version. A declared plugin therefore wins
     * over a dynamic one with the same id. A null page, app, model or info model gives null.
     */
    public static String getPluginVersion(String appId, com.alibaba.ariver.app.api.Page page) {
        if (page == null) {
            return null;
        }
        App app = page.getApp();
        if (app == null) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null || appModel.getAppInfoModel() == null) {
            return null;
        }
        // A new list is filled, so adding the dynamic plugins leaves the model's own list
        // unchanged.
        List<PluginModel> pluginModels = new ArrayList<>();
        List<PluginModel> models = appModel.getAppInfoModel().getPlugins();
        if (models != null) {
            pluginModels.addAll(models);
        }
        DynamicPluginInfo pluginInfo = app.getData(DynamicPluginInfo.class);
        if (pluginInfo != null && pluginInfo.getPluginModels() != null) {
            pluginModels.addAll(pluginInfo.getPluginModels());
        }
        for (PluginModel pluginModel : pluginModels) {
            if (TextUtils.equals(pluginModel.getAppId(), appId)) {
                return pluginModel.getVersion();
            }
        }
        return null;
    }

    public static String getPluginIdFromPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String path = UrlUtils.getHash(url);
        if (path.startsWith("plugin-private://")) {
            path = path.replace("plugin-private://", "");
        } else {
            return null;
        }
        return path.substring(0, path.indexOf("/"));
    }
}
