/*
 * Static helpers for the mini-app container, in four groups: display-metric conversions, hashing,
 * parsing of window bundles and query strings, and a long series of switches and values read from
 * remote config. Most switches fetch a config group (usually "triver_common_config") from the
 * IConfigProxy obtained through RVProxy on every call, so the class keeps no copy of config. Each
 * switch falls back to its own default when the group or key is missing. Screen density is the
 * only state held in the class, filled on first use. Display and debug-flag helpers need the
 * RVEnvironmentService to already supply an Application.
 */
package com.alibaba.triver.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IABTestProxy;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.ut.mini.UTAnalytics;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共工具类
 *
 */
public class CommonUtils {
    /**
     * -1 marks "not read yet"; getDensity fills it from the application's display metrics on first
     * use and never recomputes it afterwards.
     */
    private static float density = -1;

    private final static String TAG = "TriverCommonUtils";

    public enum DeviceLevel {
        Level0,
        Level1,
        Level2,
        Level3,
        Level4,
        Level5,
        UNKNOWN
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application obtained through RVEnvironmentService. Any
     * exception, including a missing environment service, yields false instead of propagating, so
     * callers can use it as a plain gate.
     */
    public static boolean isApkDebug() {
        try {
            Context context = getApplicationContext();
            if (context != null) {
                ApplicationInfo info = context.getApplicationInfo();
                return (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same bit test on a caller-supplied context; a null context gives false, and a failure while
     * reading the application info is caught and also gives false.
     */
    public static boolean isApkDebug(Context context) {
        try {
            return (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every display, resource and debug-flag helper here goes through this Application, so the
     * environment service must be registered before they run.
     */
    private static Application getApplicationContext() {
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }

    private static float getDensity() {
        // The negative-sentinel check makes the resource lookup happen once; a density of 3.0 read
        // here is then reused by every dp2px and px2dp call.
        if (density < 0) {
            density = getApplicationContext().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int getScreenWidth() {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Multiplies by the cached density and truncates toward zero: at density 3.0, 25 dp gives 75
     * px; at 2.75, 25 dp gives 68 (68.75 truncated).
     */
    public static int dp2px(int dpValue) {
        return (int) (getDensity() * dpValue);
    }

    /**
     * Divides and truncates, so a round trip can lose a pixel: at density 3.0, 100 px gives 33 dp,
     * and dp2px(33) gives back 99.
     */
    public static int px2dp(int pxValue) {
        return (int) (pxValue / getDensity());
    }

    /**
     * Returns 0 for a null, empty or unparsable color, which equals fully transparent black, so
     * callers cannot tell a parse failure from an explicit "#00000000".
     */
    public static int parseColor(String color) {
        int genColor = 0;
        if (!TextUtils.isEmpty(color)) {
            try {
                genColor = Color.parseColor(color);
            } catch (Exception e) {
                RVLogger.e("", "", e);
            }
        }
        return genColor;
    }

    public static int getStatusBarHeight(Context context) {
        // The 25 dp fallback is computed before the try so every failure path has it, e.g. 75 px
        // at density 3.0.
        int defaultHeight = dp2px(25);
        try {
            // Reads the resource id of the platform's internal status_bar_height dimension by
            // reflection and resolves it to pixels through the given context; a missing class or
            // field, or a null context, leaves the fallback.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            defaultHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            RVLogger.e("CommonUtils", "getStatusBarHeight error", e);
        }
        return defaultHeight;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 uppercase hex characters via toHex; a null input or
     * a missing algorithm surfaces as an unchecked RuntimeException, never as a null result.
     */
    public static String MD5(String string) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(string.getBytes("utf-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] buffer) {
        char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // The mask after the shift is required because Java bytes are signed: for byte 0xAB
            // (-85), -85 >> 4 is -6, and -6 & 0x0f is 10, selecting 'A'; the low nibble 0xB
            // selects 'B', so the pair appends "AB".
            sb.append(HEX_DIGITS[(buffer[i] >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Keep-alive is granted only when all of these hold: an active page exists and has finished
     * loading, the scene params don't set forceCloseKeepAliveWhenExit, the start params carry
     * enableKeepAlive, and closeAlive() returns false. Because closeAlive defaults to true, remote
     * config must set closeAlive to a non-empty value other than "true".
     */
    public static boolean enableKeepAlive(App app) {
        boolean enableKeepAlive = false;
        if (app.getActivePage() == null || !app.getActivePage().isPageLoaded()) {
            return false;
        }
        Bundle sceneParams = app.getSceneParams();
        Bundle startParams = app.getStartParams();
        if (sceneParams != null && sceneParams.getBoolean("forceCloseKeepAliveWhenExit", false)) {
            return false;
        }
        if (startParams != null) {
            Object enableKeepAliveObj = startParams.get("enableKeepAlive");
            if (enableKeepAliveObj != null) {
                // toString lets the flag arrive as any object type, but the comparison is
                // case-sensitive, so "yes" or a Boolean true do not count.
                enableKeepAlive = "YES".equals(enableKeepAliveObj.toString()) && !closeAlive();
            }
        }
        return enableKeepAlive;
    }

    /**
     * Defaults to 300 seconds. A non-numeric config value is logged and the default kept, while
     * any numeric value, including zero or a negative one, is returned unchanged.
     */
    public static long getKeepAliveSeconds() {
        long keepAliveSeconds = 300;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String keepAliveSecondsStr = config.get("keepAliveSeconds");
            if (!TextUtils.isEmpty(keepAliveSecondsStr)) {
                try {
                    keepAliveSeconds = Long.parseLong(keepAliveSecondsStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "getKeepAliveSeconds error", e);
                }
            }
        }
        return keepAliveSeconds;
    }

    public static boolean closeAlive() {
        // Defaults to true when the group or key is missing or empty; otherwise only the exact
        // lowercase "true" keeps it on, so "TRUE" or "false" both turn it off.
        boolean closeAlive = true;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeAliveStr = config.get("closeAlive");
            if (!TextUtils.isEmpty(closeAliveStr)) {
                return "true".equals(closeAliveStr);
            }
        }
        return closeAlive;
    }

    /**
     * 能力降级，不支持来自反馈提示的应用
     */
    public static boolean isDownGradeFeedBack() {
        // Boolean.parseBoolean is case-insensitive, so "TRUE" enables the downgrade here, unlike
        // the exact comparison used by closeAlive; any other value, and a missing key, give false.
        boolean downGrade = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeAlive = config.get("downgradeFeedbackApp");
            if (!TextUtils.isEmpty(closeAlive)) {
                try {
                    downGrade = Boolean.parseBoolean(closeAlive);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "isDownGradeFeedBack error", e);
                }
            }
        }
        return downGrade;
    }

    /**
     * 是否降级下拉刷新
     */
    public static boolean isDowngradePullDownRefresh() {
        // Same parsing as isDownGradeFeedBack, reading downgradePullDownRefresh; false when unset.
        boolean downGrade = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeAlive = config.get("downgradePullDownRefresh");
            if (!TextUtils.isEmpty(closeAlive)) {
                try {
                    downGrade = Boolean.parseBoolean(closeAlive);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "isDowngradePullDownRefresh error", e);
                }
            }
        }
        return downGrade;
    }

    public static boolean useDeveloperVersionForDB() {
        // Case-insensitive parse of useDeveloperVersionForDB; false when the group or key is
        // missing.
        boolean developerVersion = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String useDockVersionStr = config.get("useDeveloperVersionForDB");
            if (!TextUtils.isEmpty(useDockVersionStr)) {
                try {
                    developerVersion = Boolean.parseBoolean(useDockVersionStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "useDeveloperVersionForDB error", e);
                }
            }
        }
        return developerVersion;
    }

    public static boolean closeAnalyzerTools() {
        // Case-insensitive parse of closeAnalyzerTools with false as default.
        boolean closeAlive = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeAliveStr = config.get("closeAnalyzerTools");
            if (!TextUtils.isEmpty(closeAliveStr)) {
                try {
                    closeAlive = Boolean.parseBoolean(closeAliveStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closeAnalyzerTools error", e);
                }
            }
        }
        return closeAlive;
    }

    public static boolean closeToolsInRelease() {
        // Unlike the switches above, this defaults to true: tools stay closed in release unless
        // config sets closeToolsInRelease to something other than case-insensitive "true".
        boolean close = true;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeToolsInRelease");
            if (!TextUtils.isEmpty(closeStr)) {
                try {
                    close = Boolean.parseBoolean(closeStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closeToolsInRelease error", e);
                }
            }
        }
        return close;
    }

    /**
     * Asks the tools proxy only when closeToolsInRelease is false; it does not consult the debug
     * flag, so a debuggable build follows the same path as a release one.
     */
    public static boolean isShowFlowViewForRelease() {
        if (closeToolsInRelease()) {
            return false;
        }
        return RVProxy.get(ITriverToolsProxy.class).isToolsOpen();
    }

    /**
     * Stricter than isShowFlowViewForRelease: a debuggable build returns false first, then the
     * release switch is checked, and only then is the tools proxy asked.
     */
    public static boolean isCatchToolsLogForRelease() {
        if (isApkDebug()) {
            return false;
        } else if (closeToolsInRelease()) {
            return false;
        } else {
            return RVProxy.get(ITriverToolsProxy.class).isToolsOpen();
        }
    }

    /**
     * 转换WindowModel
     */
    public static WindowInfoModel convertWindowModel(Bundle windowInfo) {
        // A fresh model is returned even for a null bundle, with every field left at its
        // WindowInfoModel default.
        WindowInfoModel window = new WindowInfoModel();
        if (windowInfo != null) {
            //windowInfo为null时，统一使用底色的策略，不处理
            if (windowInfo.containsKey("titleBarColor")) {
                window.titleBarColor = convertColor(windowInfo, "titleBarColor");
            } else {
                window.titleBarColor = null;
            }
            window.backgroundImageResize = windowInfo.getString("backgroundImageResize");
            window.backgroundImageUrl = windowInfo.getString("backgroundImageUrl");
            window.defaultTitle = windowInfo.getString("defaultTitle");
            window.navigationBarBackgroundBg = windowInfo.getString("navigationBarBackgroundBg");
            // Defaults differ per flag: navigationBarForceEnable false, showNavigationBarTitle and
            // showNavigationBar true, and showNavigationBarLogo stays null when absent instead of
            // false.
            window.navigationBarForceEnable = convertBoolean(windowInfo, "navigationBarForceEnable", false);
            window.navigationBarTag = windowInfo.getString("navigationBarTag");
            window.navigationBarTitleBg = windowInfo.getString("titleImage");
            window.showNavigationBarLogo = convertBoolean(windowInfo, "showNavigationBarLogo", null);
            window.showNavigationBarTitle = convertBoolean(windowInfo, "showNavigationBarTitle", true);
            window.showNavigationBar = convertBoolean(windowInfo, "showNavigationBar", true);

            // Only a string value is read here; a non-numeric string is logged and the field keeps
            // its default.
            String pull = windowInfo.getString("pullInterceptDistance");
            if (!TextUtils.isEmpty(pull)) {
                try {
                    window.pullInterceptDistance = Integer.parseInt(pull);
                } catch (Exception e) {
                    RVLogger.e("Triver:CommonUtils", "convertWindowModel parseInt error", e);
                }
            }

            // Any non-empty transparentTitle other than "none", such as "auto" or "always", makes
            // the window translucent; a missing value or "none" leaves it opaque.
            String translucent = windowInfo.getString("transparentTitle");
            // transparentTitle 含义是 none  none  auto  always
            window.translucent = !TextUtils.isEmpty(translucent) && !"none".equals(translucent);

            // white maps to light and black to dark; any other value, including null or an already
            // mapped "light", passes through unchanged.
            String navigationBarTextStyle = windowInfo.getString("navigationBarTextStyle");
            // navigator textStyle  white  black
            if ("white".equals(navigationBarTextStyle)) {
                navigationBarTextStyle = "light";
            } else if ("black".equals(navigationBarTextStyle)) {
                navigationBarTextStyle = "dark";
            }
            window.navigationBarTextStyle = navigationBarTextStyle;
        }
        return window;
    }

    /**
     * Prefers a string value as given, e.g. "#FF0000". Otherwise it reads the key as an int and
     * forces full alpha by OR-ing 0xff000000, returning the decimal string: an int 0x00FF00
     * becomes 0xFF00FF00, i.e. "-16711936". Errors are logged and give null.
     */
    private static String convertColor(Bundle windowInfo, String id) {
        try {
            String colorStr = windowInfo.getString(id);
            if (!TextUtils.isEmpty(colorStr)) {
                return colorStr;
            } else {
                int colorInt = BundleUtils.getInt(windowInfo, id);
                return (0xff000000 | colorInt) + "";
            }
        } catch (Exception e) {
            RVLogger.e("Triver:CommonUtils", "color convert error", e);
            return null;
        }
    }

    /**
     * Tests the value's string form: "false" gives false, "true" gives true, and any other present
     * value (e.g. "yes" or the integer 1) also gives false. Only an absent key returns the
     * supplied default, which may be null.
     */
    private static Boolean convertBoolean(Bundle windowInfo, String name, Boolean def) {
        Object value = windowInfo.get(name);
        if (value != null) {
            if ("false".equals(value.toString())) {
                return false;
            } else {
                return "true".equals(value.toString());
            }
        } else {
            return def;
        }
    }

    /**
     * Starts from the app's start URL, so its scheme and existing query survive. It swaps the
     * authority for the fixed share host and clears the path. It then runs the URI through
     * appUrlQuery with the app id, the appName from IEnvProxy and the optional page, and again
     * with the caller's query when one is given.
     */
    public static Uri getSharedUrl(TinyApp app, String page, JSONObject query) {
        Uri.Builder uriBuilder = Uri.parse(app.getStartUrl()).buildUpon();
        uriBuilder = uriBuilder.authority("m.share.example").path("");
        JSONObject sharedQuery = new JSONObject();
        sharedQuery.put("_ariver_appid", app.getAppId());
        sharedQuery.put("_ariver_ua", RVProxy.get(IEnvProxy.class).getEnvValue("appName"));
        if (!TextUtils.isEmpty(page)) {
            sharedQuery.put("page", page);
        }
        uriBuilder = com.alibaba.triver.kit.api.utils.CommonUtils.appUrlQuery(uriBuilder.build(), sharedQuery).buildUpon();
        if (query != null) {
            return com.alibaba.triver.kit.api.utils.CommonUtils.appUrlQuery(uriBuilder.build(), query);
        } else {
            return uriBuilder.build();
        }
    }

    public static boolean closeRemoteLogWhite() {
        // Case-insensitive parse of closeRemoteLogWhite, false by default.
        boolean closeRemoteLogWhite = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeAliveStr = config.get("closeRemoteLogWhite");
            if (!TextUtils.isEmpty(closeAliveStr)) {
                try {
                    closeRemoteLogWhite = Boolean.parseBoolean(closeAliveStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closeRemoteLogWhite error", e);
                }
            }
        }
        return closeRemoteLogWhite;
    }

    /**
     * 判断是否是Base64字符串
     * 字母、数字、加号、斜杠
     */
    public static boolean checkIsBase64(String base64) {
        try {
            // The empty check must come first because the pattern also matches an empty string.
            if (TextUtils.isEmpty(base64)) {
                return false;
            }
            // Accepts whole groups of four alphabet characters plus an optional padded final
            // group: "QUJD" and "YQ==" match, "QUI" fails for lacking its '=', and '-', '_' or any
            // whitespace make the match fail.
            String mime = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$";
            return Pattern.matches(mime, base64);
        } catch (Exception e) {
            RVLogger.e(TAG, e);
            return false;
        }
    }

    public static boolean closeMiaoBiLogic() {
        // Defaults to true, so the related logic stays off unless config sets closeMiaoBiLogic to
        // something other than case-insensitive "true".
        boolean close = true;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeMiaoBiLogic");
            if (!TextUtils.isEmpty(closeStr)) {
                try {
                    close = Boolean.parseBoolean(closeStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closeMiaoBiLogic error", e);
                }
            }
        }
        return close;
    }

    public static boolean closeHideAppLoading() {
        // Also defaults to true when the group or key is unset.
        boolean close = true;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeHideAppLoading");
            if (!TextUtils.isEmpty(closeStr)) {
                try {
                    close = Boolean.parseBoolean(closeStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closeHideAppLoading error", e);
                }
            }
        }
        return close;
    }

    public static long getShowMiaoBiIntervalSecond() {
        // -1 is returned when the key is missing, empty or non-numeric, so a negative result marks
        // the unset case.
        long seconds = -1L;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String value = config.get("showMiaoBiIntervalSecond");
            if (!TextUtils.isEmpty(value)) {
                try {
                    seconds = Long.parseLong(value);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "showMiaoBiIntervalSecond error", e);
                }
            }
        }
        return seconds;
    }

    public static boolean closeSuperSplash() {
        // True only for the exact string "true"; a missing group, a missing key or any other value
        // give false. closePreloadBrandZone, closeClearCacheByUrl and closeOfflineOpen below
        // follow the same rule.
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String value = config.get("closeSuperSplash");
            boolean close = "true".equals(value);
            return close;
        }
        return false;
    }

    public static boolean closePreloadBrandZone() {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String value = config.get("closePreloadBrandZone");
            boolean close = "true".equals(value);
            return close;
        }
        return false;
    }

    public static boolean closeClearCacheByUrl(){
        Map<String,String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(config != null) {
            String value = config.get("closeClearCacheByUrl");
            boolean close = "true".equals(value);
            return close;
        }
        return false;
    }

    /**
     * Splits on '&' and then '=' without URL-decoding. For "a=1&b=&c=3=4": a maps to 1, b is
     * skipped because the split drops its trailing empty part, and c maps to 3 with the rest
     * dropped. A repeated key keeps its last value, and null or empty input returns null, not an
     * empty map.
     */
    public static Map<String, String> queryToMap(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            String[] split = query.split("&");
            for (String info : split) {
                String[] infos = info.split("=");
                if (infos.length > 1) {
                    map.put(infos[0], infos[1]);
                }
            }
        } catch (Exception e) {
            RVLogger.e("Triver:CommonUtils", "queryToMap error", e);
        }
        return map;
    }

    public static boolean closeCollectTransferFollowBar() {
        // Case-insensitive parse of closeCollectTransferFollowBar, false by default.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeCollectTransferFollowBar");
            if (!TextUtils.isEmpty(closeStr)) {
                try {
                    close = Boolean.parseBoolean(closeStr);
                } catch (Exception e) {
                    RVLogger.e("AriverTriver", "closeCollectTransferFollowBar error", e);
                }
            }
        }
        return close;
    }

    public static boolean closeOfflineOpen(){
        Map<String,String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if(config != null) {
            String value = config.get("closeOfflineOpen");
            boolean close = "true".equals(value);
            return close;
        }
        return false;
    }

    public static long getCacheClearCheckTime(){
        // The default is 7 × 24 × 60 × 60 = 604800 seconds. A missing group or key, or a parse
        // failure, returns it, while any numeric config value is returned as is.
        long DEFAULT_CHECK_TIME_SEC = 7 * 24 * 60 * 60;
        try {
            Map<String,String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(config == null){
                return DEFAULT_CHECK_TIME_SEC;
            }
            String clearCheckTime = config.get("clear_check_time");
            if(TextUtils.isEmpty(clearCheckTime)){
                return DEFAULT_CHECK_TIME_SEC;
            }
            return Long.parseLong(clearCheckTime);
        } catch (Exception e){
            RVLogger.e("Triver","getCacheClearCheckTime error",e);
            return DEFAULT_CHECK_TIME_SEC;
        }
    }

    /**
     * Rewrites the vhost to the fixed render-preload host only when, in order: the model is
     * non-null, TROrangeController allows render preload for this app id and template id (null
     * without a template config), and closeChangeVHost is not exactly "true". Otherwise the model
     * is left untouched.
     */
    public static void changeAppInfoVHost(AppInfoModel appInfoModel) {
        if (appInfoModel == null) {
            return;
        }
        String templateId = null;
        if (appInfoModel.getTemplateConfig() != null) {
            templateId = appInfoModel.getTemplateConfig().getTemplateId();
        }
        {
            boolean enableRender = TROrangeController.enableRenderPreload(appInfoModel.getAppId(), templateId);
            if (!enableRender) {
                return;
            }
        }

        boolean closeVhost = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeVhostStr = config.get("closeChangeVHost");
            if (!TextUtils.isEmpty(closeVhostStr)) {
                closeVhost = "true".equals(closeVhostStr);
            }
        }
        if (closeVhost) {
            return;
        }
        appInfoModel.setVhost("https://hybrid.miniapp.example");
    }

    /**
     * Recognizes the host set by changeAppInfoVHost; whitespace is trimmed before the exact
     * comparison, and null or empty gives false.
     */
    public static boolean isRrenderPreloadVHost(String vhost) {
        if (TextUtils.isEmpty(vhost)) {
            return false;
        }
        return TextUtils.equals(vhost.trim(), "https://hybrid.miniapp.example");
    }

    public static boolean closeAppxPreload() {
        // Exact "true" closes appx preload; a missing group or key gives false.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String value = config.get("closeAppxPreload");
            close = "true".equals(value);
            return close;
        }
        return close;
    }

    /**
     * 关闭窗口事件拦截能力
     *
     * @return true-无法关闭；false-可以关闭
     */
    public static boolean unableCloseWindowEventIntercept() {
        // Unlike the other switches this reads the triver_white_list_config group; true only when
        // the value is exactly "true".
        boolean unableClose = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
        if (config != null) {
            String value = config.get("unableCloseWindowEventIntercept");
            unableClose = "true".equals(value);
            return unableClose;
        }
        return unableClose;
    }

    public static boolean closeMenuAuthSettingEntrance() {
        // Any exception from the proxy or the parse is logged and treated as false, the same as an
        // unset key.
        try {
            Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (config == null) {
                return false;
            }
            String propertyStr = config.get("closeMenuAuthSettingEntrance");
            if (TextUtils.isEmpty(propertyStr)) {
                return false;
            }
            return Boolean.parseBoolean(propertyStr);
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "closeMenuAuthSettingEntrance error ", e);
        }
        return false;
    }

    /**
     * Walks from App to AppModel to AppInfoModel, returning null at the first missing link.
     */
    public static String getVhost(App app) {
        if (app == null) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return null;
        }
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if (appInfoModel == null) {
            return null;
        }
        return appInfoModel.getVhost();
    }

    /**
     * Reads a JSON array of app ids from the group_windmill_common group and tests membership by
     * exact string equality, e.g. "123" matches ["123","456"]. A null or empty group, an empty
     * appId, a missing key or malformed JSON (logged) give false.
     */
    public static boolean hasMyTaobaoCard(String appId) {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");
        if (config == null || config.isEmpty()) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(appId)) {
                String appIds = config.get("customFirstFavorAnimResAppIds");
                if (appIds != null) {
                    JSONArray array = JSONArray.parseArray(appIds);
                    for (int i = 0; i < array.size(); i++) {
                        if (TextUtils.equals(appId, array.getString(i))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "hasMyTaobaoCard error ", e);
        }
        return false;
    }

    /**
     * Same membership test as hasMyTaobaoCard, but against subscriptionAppIds in
     * triver_common_config.
     */
    public static boolean isInSubscriptionTab(String appId) {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config == null || config.isEmpty()) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(appId)) {
                String appIds = config.get("subscriptionAppIds");
                if (appIds != null) {
                    JSONArray array = JSONArray.parseArray(appIds);
                    for (int i = 0; i < array.size(); i++) {
                        if (TextUtils.equals(appId, array.getString(i))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "isInSubscriptionTab error ", e);
        }
        return false;
    }

    /**
     * Expects a comma-separated value such as "first,second" and pairs its first two parts;
     * anything after a second comma is ignored. A value without a comma throws an index error,
     * which is logged and gives null.
     */
    public static Pair<String, String> getSubscriptionTabGuideText() {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config == null || config.isEmpty()) {
            return null;
        }
        try {
            String guideText = config.get("subscriptionGuideText");
            if (guideText == null) {
                return null;
            }
            String[] texts = guideText.split(",");
            return new Pair<>(texts[0], texts[1]);
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "getSubscriptionGuideText error ", e);
        }
        return null;
    }

    /**
     * Same format and fallbacks as getSubscriptionTabGuideText, reading myTaobaoGuideText.
     */
    public static Pair<String, String> getMyTaoBaoGuideText() {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config == null || config.isEmpty()) {
            return null;
        }
        try {
            String guideText = config.get("myTaobaoGuideText");
            if (guideText == null) {
                return null;
            }
            String[] texts = guideText.split(",");
            return new Pair<>(texts[0], texts[1]);
        } catch (Exception e) {
            RVLogger.e("AriverTriver", "getSubscriptionGuideText error ", e);
        }
        return null;
    }

    /**
     * 关闭appinfo路由
     *
     * @return true-关闭；false-不关闭
     */
    public static boolean closeAppInfoRouter() {
        // Exact "true" closes routing; an empty or missing value keeps the default false.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeAppInfoRouter");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    /**
     * Prefers the spm query parameter of the URL; when it is absent and an activity is given, it
     * falls back to the UTAnalytics default tracker's page spm. With no parameter and a null
     * activity the result is null, whereas any thrown error, such as a null url, gives an empty
     * string.
     */
    public static String getSpm(@Nullable Activity ac, String url) {
        try {
            Uri uri = Uri.parse(url);
            String spm = uri.getQueryParameter("spm");
            if (!TextUtils.isEmpty(spm) || ac == null) {
                return spm;
            }
            return UTAnalytics.getInstance().getDefaultTracker().getPageSpmUrl(ac);
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
        return "";
    }

    /**
     * Same lookup on the start URL of the page's app; a null page or app is caught and yields an
     * empty string.
     */
    public static String getSpm(@Nullable Activity ac, Page page) {
        try {
            Uri uri = Uri.parse(page.getApp().getStartUrl());
            String spm = uri.getQueryParameter("spm");
            if (!TextUtils.isEmpty(spm) || ac == null) {
                return spm;
            }
            return UTAnalytics.getInstance().getDefaultTracker().getPageSpmUrl(ac);
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
        return "";
    }

    /**
     * The AB-test value defaults to "false" and is parsed case-insensitively; proxy failures are
     * logged and give false.
     */
    public static boolean isShowPubAccountPop() {
        try {
            String popShowStr = RVProxy.get(IABTestProxy.class).getABTestValue("triver", "pubArea", "showPubAccountPop", "false");
            return Boolean.parseBoolean(popShowStr);
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        return false;
    }

    /**
     * 关闭APPX强制更新后的处理操作
     */
    public static boolean closeAppxForceUndateError() {
        // Exact "true" comparison with false as default; closeAppxForceUndate below reads its own
        // key the same way.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeAppxForceUndateError");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    /**
     * 关闭APPX强制更新
     */
    public static boolean closeAppxForceUndate() {
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeAppxForceUndate");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    /**
     * Builds one JSON payload holding the plugin id, version and the basic app data from
     * getBasicAppMonitorData, then reports up to two alarms from it.
     */
    public static void monitorPluginModelRequest(String pluginId, String pluginVersion, App app, HashMap<String, String> errorInfo,
                                                 PluginModel pluginModel, long timeCost, AppInfoStrategy strategy) {
        JSONObject monitorData = new JSONObject();
        monitorData.put("pluginId", pluginId);
        monitorData.put("pluginVersion", pluginVersion);
        monitorData.putAll(com.alibaba.triver.kit.api.utils.CommonUtils.getBasicAppMonitorData(app));
        // A timed request reports success when a plugin model came back. When it did not, it
        // reports failure with errorInfo's errorCode and errorMsg, so errorInfo must be non-null
        // in that case.
        if (timeCost > 0) {
            monitorData.put("timeCost", timeCost);
            if (pluginModel == null) {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver",
                        "DynamicPluginInfo", errorInfo.get("errorCode"), errorInfo.get("errorMsg"), monitorData.toString());
            } else {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver",
                        "DynamicPluginInfo", null, null, monitorData.toString());
            }
        }
        // The cache alarm is recorded as success for NONE and as failure for SYNC_LOAD; any other
        // strategy reports no cache alarm.
        if (strategy == AppInfoStrategy.NONE) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver",
                    "DynamicPluginInfoCache", null, null, monitorData.toString());
        } else if (strategy == AppInfoStrategy.SYNC_LOAD) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver",
                    "DynamicPluginInfoCache", null, null, monitorData.toString());
        }
    }


    /**
     * 关闭AppInfoManager的深拷贝策略
     */
    public static boolean closeAppInfoManagerDeepClone() {
        boolean close = false;
        // Exact "true" closes the deep clone; false when unset.
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeAppInfoManagerDeepClone");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    public static boolean downgradePreventCloseChange() {
        // Exact "true" enables the downgrade; false when unset.
        boolean downgrade = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String downgradeStr = config.get("downgradePreventCloseChange");
            if (!TextUtils.isEmpty(downgradeStr)) {
                downgrade = "true".equals(downgradeStr);
                return downgrade;
            }
        }
        return downgrade;
    }

    public static boolean closePreventBackPressInLoading() {
        // Defaults to true; only an explicit non-empty value other than "true" turns it off.
        boolean close = true;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closePreventBackPressInLoading");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    /**
     * Fallback list for mtopErrorCheck when the group is missing or has no mtopErrorCheck key.
     */
    private static final String MTOP_ERROR = "ANDROID_SYS";

    /**
     * Splits the configured comma list and returns true at the first code for which
     * TriverErrors.isMtopErrorCodeMatch accepts errorCode. Parts are not trimmed, so "A, B" tests
     * " B" with its leading space.
     */
    public static boolean mtopErrorCheck(String errorCode) {
        String result = MTOP_ERROR;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            result = config.get("mtopErrorCheck") != null ? config.get("mtopErrorCheck") : MTOP_ERROR;
        }
        String[] errorCodes = result.split(",");
        for (String code : errorCodes) {
            if (TriverErrors.isMtopErrorCodeMatch(errorCode, code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to true; only a non-empty value other than exactly "true" turns the appx proxy off.
     */
    public static boolean useProxy() {
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("useAppxProxy");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return true;
    }

    /**
     * True only when app info exists and no permission model is attached. A missing model or app
     * info gives false, and so does any attached permission model, whatever its content.
     */
    public static boolean isOfficial(AppModel app) {
        if (app == null || app.getAppInfoModel() == null) {
            return false;
        }
        if (app.getPermissionModel() == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" when the group is missing but null when the group lacks appinfoPreloadList, so
     * callers face two distinct empty cases.
     */
    public static String appInfoPreload(){
        String list = "";
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null){
            list =  config.get("appinfoPreloadList");
        }
        return list;
    }

    public static boolean isShowDetailRecentApp() {
        try {
            // Parsed case-insensitively from the AB test with "false" as its default; failures
            // give false.
            String popShowStr = RVProxy.get(IABTestProxy.class).getABTestValue("triver", "pubAreaRecentApp", "showDetailRecentApp", "false");
            return Boolean.parseBoolean(popShowStr);
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        return false;
    }

    /**
     * Parses recentAppUrlKeyMapNew as a JSON object and returns the string mapped to the exact
     * url. A missing group, key or entry gives null, and a non-string entry fails the cast and is
     * logged, also giving null.
     */
    public static String getUrlKeyForRecentApp(String url){
        try {
            Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (config == null){
                return null;
            }
            String urlKeyMap =  config.get("recentAppUrlKeyMapNew");
            if (TextUtils.isEmpty(urlKeyMap)) {
                return null;
            }
            JSONObject jsonObject = JSON.parseObject(urlKeyMap);
            if (jsonObject == null) {
                return null;
            }
            return (String) jsonObject.get(url);
        } catch (Exception e){
            RVLogger.e(TAG,"getKeyFromNameForRecent " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads a different key, recentAppUrlKeyMap, and only tests whether the given key is present,
     * ignoring its mapped value.
     */
    public static boolean enableActivityForRecentApp(String key){
        try {
            Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (config == null){
                return false;
            }
            String urlKeyMap =  config.get("recentAppUrlKeyMap");
            if (TextUtils.isEmpty(urlKeyMap)) {
                return false;
            }
            JSONObject jsonObject = JSON.parseObject(urlKeyMap);
            if (jsonObject == null) {
                return false;
            }
            return jsonObject.containsKey(key);
        } catch (Exception e){
            RVLogger.e(TAG,"getKeyFromNameForRecent " + e.getMessage());
        }
        return false;
    }

    public static String getRecentAppMoreUrl() {
        String moreUrl = null;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");
        // Uses moreUrl from group_windmill_common when non-empty, otherwise the fixed fallback
        // page URL.
        if (config == null || TextUtils.isEmpty(config.get("moreUrl"))){
            moreUrl = "https://market.example/app/source-app/miniapp-ground/pages/index2?wh_weex=true";
        }else {
            moreUrl = config.get("moreUrl");
        }
        return moreUrl;
    }

    public static boolean closeDetailRecentApp() {
        // Exact "true" closes it; false when unset.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeDetailRecentApp");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    public static boolean downgradeRecentAppRequest() {
        // Exact "true" enables the downgrade; false when unset.
        boolean downgrade = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("downgradeRecentAppRequest");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return downgrade;
    }

    public static boolean closeAppInfoPreload() {
        // Exact "true" closes app info preload; false when unset.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("closeAppInfoPreload");
            if (!TextUtils.isEmpty(closeStr)) {
                return "true".equals(closeStr);
            }
        }
        return close;
    }

    /**
     * 1 second when the key is unset; a non-integer is logged and also gives 1, while zero or
     * negative values pass through.
     */
    public static int getDelayTimeSec(){
        try {
            Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(config == null){
                return 1;
            }
            String delayTime = config.get("appInfoDelayTimeSec");
            if(TextUtils.isEmpty(delayTime)){
                return 1;
            }
            return Integer.parseInt(delayTime);
        } catch (Exception e){
            RVLogger.e(TAG,"getDelayTime error ",e);
        }
        return 1;
    }

    public static long getAppInfoPreloadCheckTime(){
        // The default is 24 × 60 × 60 = 86400 seconds; unset or unparsable values return it.
        long DEFAULT_CHECK_TIME_SEC = 24 * 60 * 60;
        try {
            Map<String,String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if(config == null){
                return DEFAULT_CHECK_TIME_SEC;
            }
            String appInfoPreloadCheckTime = config.get("appInfoPreloadCheckTime");
            if(TextUtils.isEmpty(appInfoPreloadCheckTime)){
                return DEFAULT_CHECK_TIME_SEC;
            }
            return Long.parseLong(appInfoPreloadCheckTime);
        } catch (Exception e){
            RVLogger.e("Triver","getAppInfoPreloadCheckTime error",e);
            return DEFAULT_CHECK_TIME_SEC;
        }
    }

    public static boolean disableDetailRecentAppCache() {
        // Exact "true" disables the cache; false when unset.
        boolean disableDetailRecentAppCache = false;
        Map<String, String> config =
            RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("disableDetailRecentAppCache");
            if (!TextUtils.isEmpty(closeStr)) {
                disableDetailRecentAppCache = "true".equals(closeStr);
            }
        }
        return disableDetailRecentAppCache;
    }

    /**
     * An empty appId reports nothing. Otherwise two reports go out: a custom 2101 event whose
     * dimensions hold the app id and, if given, the original spm, with an empty measure map; then
     * a counter of 1 whose JSON holds only the app id, so spm never reaches the counter.
     */
    public static void monitorApp(final String MONITOR_POINT, final String module, String appId, String spm) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        Map<String, String> dimensions = new HashMap<String, String>();
        JSONObject data = new JSONObject();
        data.put("trv_appid", appId);
        dimensions.put("trv_appid", appId);
        if (!TextUtils.isEmpty(spm)) {
            dimensions.put("spm_ori", spm);
        }
        RVProxy.get(ITriverMonitorProxy.class).customAdvance("2101", MONITOR_POINT,
                module, "", "", dimensions, (Map) new HashMap<String, String>());
        RVProxy.get(ITriverAppMonitorProxy.class).trackCounter(
                MONITOR_POINT, module, 1, data.toJSONString());
    }

    public static boolean openServerGuideText(){
        // False by default; exact "true" enables the server guide text.
        boolean close = false;
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String closeStr = config.get("openServerGuideText");
            if (!TextUtils.isEmpty(closeStr)) {
                close = "true".equals(closeStr);
                return close;
            }
        }
        return false;
    }

    /**
     * 配置推入startParams中过滤的参数名
     */
    public static String[] getPushWindowParamsFilterList() {
        // Splits on commas without trimming, e.g. "a,b" gives ["a","b"]; returns null, not an
        // empty array, when unset.
        Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (config != null) {
            String filterList = config.get("pushWindowParamsFilterList");
            if (!TextUtils.isEmpty(filterList)) {
                return filterList.split(",");
            }
        }
        return null;
    }
}
