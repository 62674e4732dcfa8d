package com.alibaba.alibcprotocol.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.trade.common.mtop.AlibcMtop;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the Baichuan protocol's AlibcProtocolUtils: URL helpers of the trade SDK. Its server call (URL conversion)
// goes through the gateway as API "alibc.url.convert"; trace logs and pre-launch go to the log.
public class AlibcProtocolUtils {
    public static final String CONVERT_API = "alibc.url.convert";
    private static final String TAG = "AlibcProtocolUtils";

    public static boolean verifyMiniappUrl(String url) {
        return url != null && url.contains("_ariver_appid=");
    }

    /** "detail" for an item page, "shop" for a shop page, otherwise "". */
    public static String getBizType(String url) {
        if (url == null) {
            return "";
        }
        if (url.matches("^(https?:)?//(item\\.taobao\\.com/item\\.htm|detail\\.(m\\.)?tmall\\.com/item\\.htm|h5\\.m\\.taobao\\.com/awp/core/detail\\.htm).*")) {
            return "detail";
        }
        if (url.matches("^(https?:)?//(shop\\d*\\.(m\\.)?taobao\\.com|\\w+\\.(m\\.)?tmall\\.com/shop).*")) {
            return "shop";
        }
        return "";
    }

    /** The params sent with an app-link jump: the biz type, the mini-app flag and the global extras. */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> obj2Map(Object showParams, Object taokeParams, String bizType, boolean miniApp, Bundle extras) {
        Map<String, Object> map = new HashMap<>();
        map.put("bizType", bizType);
        map.put("isMiniApp", String.valueOf(miniApp));
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, String.valueOf(extras.get(key)));
            }
        }
        return (Map<String, V>) map;
    }

    /** Converts a mini-app URL to its H5 URL by the trade service: API CONVERT_API with {"url": url}, answered {"result": "<h5 url>"}. */
    public static void convertUrl(String url, NetworkRequestListener listener) {
        JSONObject params = new JSONObject();
        params.put("url", url);
        AlibcMtop.request(CONVERT_API, "1.0", params, listener);
    }

    public static void sendTraceLog(boolean success, String module, String point, String type, String msg, Map<String, String> args) {
        RVLogger.d(TAG, module + " " + point + " " + type + " " + success + " " + msg + " " + args);
    }

    /** The URL with the params added to its query. */
    public static String reAssembleUrl(String url, Map<String, Object> params, boolean miniApp, Map<String, Object> overParams) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static String parseTriverParam(String url, String key) {
        String value = url == null ? null : Uri.parse(url).getQueryParameter(key);
        return value == null ? "" : value;
    }

    public static String getApplinkType(boolean converted, boolean miniApp) {
        return miniApp ? "miniapp" : "h5";
    }

    public static void executePreLaunch(Context context, String packageName, long time) {
        RVLogger.d(TAG, "pre-launch from " + packageName + " at " + time + ": no client to pre-launch");
    }
}
