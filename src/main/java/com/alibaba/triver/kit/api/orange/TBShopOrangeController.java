/*
 * Answers shop-related feature switches, list settings and numeric tuning values by reading string
 * values from one config group through the IConfigProxy service obtained from RVProxy. Every
 * public method funnels into getConfig, and typed helpers parse that string into an int, boolean,
 * JSON object or JSON array, falling back to a hard-coded default when the lookup or parse throws.
 * Many methods first check TROrangeController.isBadBucket() and, when it reports true, return a
 * disabled, empty or zero result without reading config. Several switches instead defer entirely
 * to NativeSwitchController whenever its isEnableNative() is true. The class keeps no mutable
 * state, so its methods can be called in any order.
 */
package com.alibaba.triver.kit.api.orange;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.NativeSwitchController;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

/**
 * 与店铺逻辑相关的orange开关
 */
public class TBShopOrangeController {
    /**
     * Group name passed to every lookup in getConfig; all keys below are resolved inside this one
     * group.
     */
    private static final String SHOP_CONFIG_GROUP = "shop_triver_common_config";

    /**
     * 资源校验
     */
    public static boolean enablePluginResourceCheck() {
        // Has no bad-bucket check, so it reflects only the config value, defaulting to enabled.
        return getBooleanConfig("enablePluginResourceCheck", true);
    }

    /**
     * 是否开启店铺渲染预加载
     */
    public static boolean enableShopRenderPreload() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        return getBooleanConfig("enableShopRenderPreload", true);
    }

    /**
     * 是否支持店铺使用JSI通道
     */
    public static boolean shopForceUseJSI(App app) {

        // Non-shop apps, as judged by TRiverUrlUtils.isShop, get false without any config read;
        // only shop apps see the config value.
        if (!TRiverUrlUtils.isShop(app)) {
            return false;
        }
        return getBooleanConfig("shopForceUseJSI", true);
    }

    /**
     * 店铺预加载的二级tab列表
     */
    public static JSONArray getShopWeexPreloadShopNaviList() {
        if (TROrangeController.isBadBucket()) {
            // A bad bucket gets an empty list without the two fallback tab names added below.
            return new JSONArray();
        }
        JSONArray jsonArray = getArrayConfigReturnNoNullArray("ShopWeexPreloadShopNaviList");
        // An absent or unparsable config reaches here as an empty array from the helper, so the
        // list becomes ["shopindex", "allitems"]; any non-empty configured list is returned
        // unchanged.
        if (jsonArray.isEmpty()) {
            jsonArray.add("shopindex");
            jsonArray.add("allitems");
        }
        return jsonArray;
    }

    /**
     * 是否开启快照渲染预加载
     */
    public static boolean enableSnapshotRenderPreload() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        return getBooleanConfig("enableSnapshotRenderPreload", true);
    }

    /**
     * 打开shopMtop接口的缓存
     */
    public static boolean openMtopShopFetchCache() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        return getBooleanConfig("openMtopShopFetchCache", true);
    }

    /**
     * 需要把URL hash中的内容取出来放到参数中的参数列表
     */
    public static JSONArray getShopUrlHashParam() {
        return getArrayConfigReturnNoNullArray("shopUrlHashParam");
    }

    public static int getTemplateShopFetchRetryCount() {
        // Falls back to 26 when the config is missing or not a base-10 integer, e.g. "26.5" fails
        // parsing and yields 26.
        return getIntConfig("shopFetchRetryCount", 26);
    }

    /**
     * 是否开启NSR模板渲染
     */
    public static boolean enableNSR(App app) {

        if (TROrangeController.isBadBucket()) {
            return false;
        }
        // When the native switch is on, its answer wins outright and the app and whitelist checks
        // below are skipped.
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableRenderTemplateSnapshotInRender();
        }
        // A null, exited or id-less app cannot be matched against the whitelists, so NSR stays
        // off.
        if (app == null || app.isExited() || TextUtils.isEmpty(app.getAppId())) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        TemplateConfigModel templateConfig = null;
        if (appModel.getAppInfoModel() != null) {
            templateConfig = appModel.getAppInfoModel().getTemplateConfig();
        }

        String appId = appModel.getAppId();
        // Without app info or a template config, the template id falls back to an empty string.
        String templateId = templateConfig != null ? templateConfig.getTemplateId() : "";

        JSONArray nsrWhiteList = getArrayConfigReturnNoNullArray("ta_nsrWhiteList");
        JSONArray templateNsrWhiteList = getArrayConfigReturnNoNullArray("ta_nsrWhiteListTemplateId");

        // The app id whitelist is checked first; a match enables NSR regardless of the template
        // id.
        if (nsrWhiteList != null && nsrWhiteList.contains(appId)) {
            return true;
        }
        if (templateNsrWhiteList != null && templateNsrWhiteList.contains(templateId)) {
            return true;
        }
        return false;
    }

    /**
     * 是否启用模板JS
     */
    public static boolean enableTemplateJs() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        return getBooleanConfig("openTemplateJs", true);
    }

    /**
     * 店铺需要预加载的自定义业务代码列表
     */
    public static JSONArray getShopPkgPreloadList() {

        return getArrayConfigReturnNoNullArray("shopPkgPreloadList");
    }

    /**
     * 是否开启店铺预加载server插件
     */
    public static boolean enableWorkerOfficialPluginPreload() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableShopWorkerPreloadOfficialPlugin();
        }
        return getBooleanConfig("enableWorkerOfficialPluginPreload", true);
    }

    public static boolean enableShopWorkerPreload() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableShopWorkerPreload();
        }
        return getBooleanConfig("enableShopWorkerPreload", true);
    }

    public static JSONObject getShopTemplateConfig() {
        JSONObject shopTemplateConfig = null;
        try {
            // getJSONObjectConfig already swallows parse errors and returns an empty object in
            // place of null, so this catch only guards the call itself.
            shopTemplateConfig = getJSONObjectConfig("shopTemplateConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopTemplateConfig;
    }

    /**
     * 获取 模版化预加载的插件列表
     */
    public static JSONArray getTemplatePreloadPluginList() {
        if (TROrangeController.isBadBucket()) {
            return new JSONArray();
        }
        JSONObject config = getShopTemplateConfig();
        // Reached only outside a bad bucket; the returned value is the "preloadPlugin" array of
        // the template config, which is null when that key is absent.
        if (config == null) {
            return null;
        }
        return config.getJSONArray("preloadPlugin");
    }

    /**
     * 是否开启预加载server插件
     */
    public static boolean enableOfficialPluginPreload() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        return getBooleanConfig("openOfficialPluginPreload", true);
    }

    public static boolean enableNSRRenderPreload() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableNSRPreload();
        }
        return getBooleanConfig("enableNSRRenderPreload", true);
    }

    public static boolean enableShopIndexJsPreExe() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableIndexJsPreExecute();
        }
        // Unlike most switches here, this one defaults to disabled when the key is missing.
        return getBooleanConfig("enableShopIndexJsPreExe", false);
    }

    public static int getShopPageDataAndWeexModuleCacheTimeByMinute() {
        if (TROrangeController.isBadBucket()) {
            return 0;
        }
        int time = 10;
        try {
            // getIntConfig returns the default of 10 for missing or unparsable values.
            time = getIntConfig("shopPageDataAndWeexModuleCacheTime", time);
            // Negative values are replaced by 10, e.g. a configured "-5" yields 10 minutes, while
            // "0" is kept.
            time = time >= 0 ? time : 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取预取缓存的时间
     */
    public static int getShopFetchCacheTimeByMinute() {
        if (TROrangeController.isBadBucket()) {
            return 0;
        }
        // Default of 3 * 24 * 60 = 4320 minutes, i.e. three days.
        int time = 3 * 24 * 60;
        try {
            time = getIntConfig("shopFetchCacheTime", time);
            // A negative configured value resets to 4320; zero is kept as configured.
            time = time >= 0 ? time : 3 * 24 * 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static int shopBackWaitTime() {
        if (TROrangeController.isBadBucket()) {
            return 0;
        }
        int time = 2000;
        try {
            // Unlike the cache-time getters, a negative configured value is returned as is.
            time = getIntConfig("shopBackWaitTime", 2000);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }

        return time;
    }

    public static boolean shopCanDowngrade() {
        if (TROrangeController.isBadBucket()) {
            return false;
        }
        boolean canDowngrade = true;
        try {
            canDowngrade = getBooleanConfig("shopCanDowngrade", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return canDowngrade;
    }

    public static String getDowngradeShopUrl() {
        String downgradeShopUrl = "https://market.m.taobao.com/apps/market/shop/weex_v2.html?wh_weex=true&wx_navbar_hidden=true&wx_navbar_transparent=true";
        try {
            // The same URL is passed as the lookup default and also kept if the lookup throws.
            downgradeShopUrl = getConfig("downgradeShopUrl", "https://market.m.taobao.com/apps/market/shop/weex_v2.html?wh_weex=true&wx_navbar_hidden=true&wx_navbar_transparent=true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downgradeShopUrl;
    }

    //是否开启店铺singleInstance
    public static boolean openShopSingleInstance() {
        boolean open = true;
        try {
            open = getBooleanConfig("openShopSingleInstance", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return open;
    }

    //资源超时兜底降级时间自定义
    public static int getResourceTimeOutDowngradeWeexShopDuration(int index) {
        // The value is a slash-separated list picked by index, e.g. index 1 on "4/4/4" splits into
        // ["4", "4", "4"] and yields 4.
        String value = "4/4/4";
        int resourceWaitTime = Integer.valueOf(value.split("/")[index]);
        try {
            value = getConfig("downgradeWeexShopDurationResourceTimeout", "4/4/4");
            // If the configured string has too few parts or a non-numeric part at index, the
            // exception is caught and the value parsed from "4/4/4" is returned.
            resourceWaitTime = Integer.valueOf(value.split("/")[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceWaitTime;
    }

    //运行时超时兜底降级时间自定义
    public static int getRuntimeTimeOutDowngradeWeexShopDuration(int index) {
        String value = "4/5/6";
        // Default per index is 4, 5 or 6, e.g. index 2 on "4/5/6" yields 6.
        int runtimeWaitTime = Integer.valueOf(value.split("/")[index]);
        try {
            value = getConfig("downgradeWeexShopDurationRuntimeTimeout", "4/5/6");
            // A configured "3/8" with index 2 throws an index exception, which is caught, leaving
            // the default 6.
            runtimeWaitTime = Integer.valueOf(value.split("/")[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runtimeWaitTime;
    }

    //是否启用预请求和weex组件预截图功能
    public static boolean enablepreShopFetchAndWeexViewSnapshot() {
        boolean enable = true;
        try {
            enable = getBooleanConfig("enablepreShopFetchAndWeexViewSnapshot", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return enable;
    }

    public static boolean enableShopPkgPreload() {
        boolean enable = true;
        try {
            enable = getBooleanConfig("enableShopPkgPreload", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return enable;
    }

    public static boolean enableShopFetchSendShopNavi() {
        boolean enable = true;
        try {
            enable = getBooleanConfig("enableShopFetchSendShopNavi", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return enable;
    }

    public static boolean isComponentJsPreRelease() {
        boolean enable = false;
        try {
            enable = getBooleanConfig("isComponentJsPreRelease", false);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return enable;
    }

    /**
     * Integer settings all pass through here: the default is stringified for the lookup, and any
     * parse failure returns the default unchanged.
     */
    private static int getIntConfig(String key, @NonNull Integer defaultValue) {
        int result = defaultValue;
        try {
            // Parsing uses radix 10, so values such as "0x10" or " 5" throw and fall back to the
            // default.
            result = Integer.parseInt(getConfig(key, defaultValue.toString()), 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static long getLongConfig(String key, @NonNull Long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.parseLong(getConfig(key, defaultValue.toString()), 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean getBooleanConfig(String key, @NonNull Boolean defaultValue) {
        // The lookup default is the string form of defaultValue, "true" or "false".
        String value = getConfig(key, defaultValue.toString());
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case; every other
            // string, e.g. "1" or "yes", yields false, turning off even a switch whose default is
            // true.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private static String getConfig(String key, String defaultValue) {
        String result = defaultValue;
        try {
            // The default is handed to the proxy and also returned if obtaining the proxy or the
            // lookup throws.
            result = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName(SHOP_CONFIG_GROUP, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @NonNull
    private static JSONObject getJSONObjectConfig(String key) {
        JSONObject result = null;
        try {
            // Parse failures are caught and the null result is replaced by an empty object, so
            // callers never receive null from this helper.
            result = JSONObject.parseObject(getConfig(key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifObjectNullReturnEmptyObject(result);
    }

    @NonNull
    private static JSONArray getArrayConfigReturnNoNullArray(String key) {
        JSONArray result = null;
        try {
            // Any parse exception or null result becomes an empty array below, which is why
            // callers can call isEmpty or contains without null checks.
            result = JSONArray.parseArray(getConfig(key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifArrayNullReturnEmptyArray(result);
    }

    @NonNull
    private static JSONArray ifArrayNullReturnEmptyArray(JSONArray result) {
        // Returns a new, independent JSONArray on each null, so callers such as
        // getShopWeexPreloadShopNaviList can add to it without affecting other calls.
        if (result == null) {
            return new JSONArray();
        }
        return result;
    }

    @NonNull
    private static JSONObject ifObjectNullReturnEmptyObject(JSONObject result) {
        if (result == null) {
            return new JSONObject();
        }
        return result;
    }

}
