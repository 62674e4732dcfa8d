/*
 * Reads the raw URL stored under "ori_url" in an app's start params or in a Bundle, and parses its
 * query with URLUtils.getUrlParams to answer shop-related questions. A URL counts as a shop page
 * when its isShop parameter is exactly "1". For an App, that answer is also cached on the app
 * itself. getShopTabKey picks a tab name from the parameters, and shopIsHomePage checks that name
 * against the list returned by TBShopOrangeController. getBaseUrl and getUrlParams split the raw
 * URL at '?' instead of parsing it.
 */
package com.alibaba.triver.kit.api.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;

import java.util.Map;

public class TRiverUrlUtils {

    /**
     * Key under which start params and bundles hold the raw URL that every lookup here parses.
     */
    private static final String ORI_URL_KEY = "ori_url";

    private static final String IS_SHOP = "isShop";

    /**
     * App-level key for the cached shop flag; it is kept apart from the isShop URL parameter name
     * so the cache never collides with that parameter.
     */
    private static final String IS_SHOP_TAG = "isShopTag";

    public static String getUrl(App app) {
        if (app == null || app.getStartParams() == null) {
            return null;
        }
        return app.getStartParams().getString(ORI_URL_KEY);
    }

    public static String getUrl(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getString(ORI_URL_KEY);
    }

    public static boolean isShop(App app) {
        if (app == null) {
            return false;
        }
        // the shop flag is cached on the app after the first lookup
        if (app.containsKey(IS_SHOP_TAG)) {
            return app.getBooleanValue(IS_SHOP_TAG);
        }
        String isShop = getUrlParamByKey(app, IS_SHOP);
        // Only the exact string "1" counts; values such as "true" or "yes" make the app a
        // non-shop.
        if (TextUtils.equals("1", isShop)) {
            app.putBooleanValue(IS_SHOP_TAG, true);
            return true;
        }
        // A negative result is cached too, so the URL is parsed at most once per app and later
        // changes to its start params are not seen.
        app.putBooleanValue(IS_SHOP_TAG, false);
        return false;
    }

    /**
     * A null or empty url gives a null parameter map, so the result is false; unlike the App
     * overload, nothing is cached.
     */
    public static boolean isShop(String url) {
        String isShop = getUrlParamByKey(url, IS_SHOP);
        if (TextUtils.equals("1", isShop)) {
            return true;
        }
        return false;
    }

    public static boolean isShop(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        String url = bundle.getString(ORI_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String isShop = getUrlParamByKey(url, IS_SHOP);
        if (TextUtils.equals("1", isShop)) {
            return true;
        }
        return false;
    }

    @Nullable
    public static String getUrlParamByKey(App app, String name) {
        if (name == null) {
            return null;
        }
        Map<String,String> params = getAllUrlParam(app);
        if (params == null) {
            return null;
        }
        return params.get(name);
    }

    @Nullable
    public static String getUrlParamByKey(String url, String name) {
        if (name == null) {
            return null;
        }
        Map<String, String> params = getAllUrlParam(url);
        if (params == null) {
            return null;
        }
        return params.get(name);
    }

    @Nullable
    public static Map<String, String> getAllUrlParam(App app) {
        if (app == null || app.getStartParams() == null) {
            return null;
        }
        return URLUtils.getUrlParams(getUrl(app));
    }

    @Nullable
    public static Map<String, String> getAllUrlParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return URLUtils.getUrlParams(url);
    }

    /**
     * Priority is shop_navi, then weexShopSubTab, then weexShopTab. For example,
     * isShop=1&weexShopTab=a&shop_navi=b returns "b", and isShop=1 alone returns "shopindex". A
     * non-shop URL returns "default" even when shop_navi is present.
     */
    public static String getShopTabKey(App app) {
        String ret = "default";
        if (app == null) {
            return ret;
        }
        if (isShop(app)) {
            ret = "shopindex";
            String shop_navi = getUrlParamByKey(app, "shop_navi");
            String weexShopSubTab = getUrlParamByKey(app, "weexShopSubTab");
            String weexShopTab = getUrlParamByKey(app, "weexShopTab");
            if (!TextUtils.isEmpty(shop_navi)) {
                return shop_navi;
            } else if (!TextUtils.isEmpty(weexShopSubTab)) {
                return weexShopSubTab;
            } else if (!TextUtils.isEmpty(weexShopTab)) {
                return weexShopTab;
            }
        }
        return ret;
    }

    /**
     * Same selection as the App overload, but the URL is parsed on every call.
     */
    public static String getShopTabKey(String url) {
        String ret = "default";
        if (TextUtils.isEmpty(url)) {
            return ret;
        }
        if (isShop(url)) {
            ret = "shopindex";
            String shop_navi = getUrlParamByKey(url, "shop_navi");
            String weexShopSubTab = getUrlParamByKey(url, "weexShopSubTab");
            String weexShopTab = getUrlParamByKey(url, "weexShopTab");
            if (!TextUtils.isEmpty(shop_navi)) {
                return shop_navi;
            } else if (!TextUtils.isEmpty(weexShopSubTab)) {
                return weexShopSubTab;
            } else if (!TextUtils.isEmpty(weexShopTab)) {
                return weexShopTab;
            }
        }
        return ret;
    }

    public static boolean shopIsHomePage(App app) {
        // Unlike getUrl(App), this reads the start params directly, so app and its start params
        // must be non-null.
        return shopIsHomePage(app.getStartParams().getString(ORI_URL_KEY));
    }

    /**
     * getAllUrlParam returns null for a null or empty url, so callers must pass a non-empty url
     * here and in getWeexShopTabId.
     */
    public static String getWeexShopToken(String url) {
        return getAllUrlParam(url).get("weexShopToken");
    }

    public static String getWeexShopTabId(String url) {
        return getAllUrlParam(url).get("weexShopTabId");
    }

    public static boolean shopIsHomePage(String url) {
        boolean isHomePage = false;
        try {
            // getShopTabKey and isShop each parse the url separately; a non-shop url yields
            // "default" and fails the isShop check anyway.
            String tabKey = getShopTabKey(url);
            JSONArray shopTabs = TBShopOrangeController.getShopWeexPreloadShopNaviList();
            if (isShop(url) && shopTabs != null && shopTabs.contains(tabKey)) {
                isHomePage = true;
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("ShopFetch", "this tab is " + tabKey + ", will preload weex");
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            isHomePage = false;
        }
        return isHomePage;
    }

    public static String getBaseUrl(App app) {
        // A URL made only of whitespace trims to "" and is treated like a missing one.
        String url = getUrl(app) == null ? "" : getUrl(app).trim();
        if (url.equals("")) {
            return null;
        }
        String[] urlSplit = url.split("\\?");
        // A URL of just "?" splits into an empty array, so this branch returns null.
        if (urlSplit.length > 0) {
            return urlSplit[0]; // return baseUrl
        } else {
            return null;
        }
    }

    public static String getUrlParams(App app) {
        String url = getUrl(app) == null ? "" : getUrl(app).trim();
        if (url.equals("")) {
            return null;
        }
        String[] urlSplit = url.split("\\?");
        // Only the text between the first and second '?' is returned, so "a?x=1?y=2" gives "x=1".
        if (urlSplit.length > 1) { //"?" is included, params List
            return urlSplit[1]; // return params
        } else {
            return null;
        }
    }

}
