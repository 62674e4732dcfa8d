/*
 * Sends one "Triver"/"Resource" stat event for each package load, either for a plugin or for a
 * mini app. Each method builds a dimension object (app id, package url, zCache key and info,
 * plugin flag, source, error message) and a measure object in which exactly one of successCount
 * and failedCount is 1. Both objects are then passed to the monitor proxy's trackStat. The plugin
 * variant receives its zCache details from the caller. The app variant derives them from the app
 * model and also adds template, version and business-type fields.
 */
package com.alibaba.triver.resource;

import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.ZCachePackageUtils;

import java.util.HashMap;

public class ResourceStatTracker {
    public static final int TYPE_ZCACHE = 1;
    public static final int TYPE_HTTP = 2;
    public static final int TYPE_UNKNOWN = 3;
    public static final String UPDATE_PACK_RETURN_NULL_ERROR = "UPDATE_PACK_RETURN_NULL";
    public static final String ERROR_MODEL_NULL = "ERROR_IS_NULL";
    public static final String HTTP_FAILED_ERROR = "HTTP_FAILED";


    /**
     * pluginModel is dereferenced without a check, so it must be non-null; zCacheKey, zCacheInfo
     * and errorMessage are stored as given, nulls included.
     */
    public static void trackPluginStat(PluginModel pluginModel, boolean success, boolean isFromZCache, String zCacheKey, String zCacheInfo, String errorMessage) {
        JSONObject zCachePackageInfo = new JSONObject();

        zCachePackageInfo.put("miniAppId", pluginModel.getAppId());

        zCachePackageInfo.put("url", pluginModel.getPackageUrl());

        zCachePackageInfo.put("zCacheKey", zCacheKey);

        zCachePackageInfo.put("zCacheInfo", zCacheInfo);

        // The flag is stored as the string "true" rather than a boolean; trackAppStat stores
        // "false".
        zCachePackageInfo.put("isPlugin", "true");

        // The two branches differ only in source; the error message is stored under "zCacheError"
        // whether the package came from zCache or over http.
        if (isFromZCache) {
            zCachePackageInfo.put("source", "zCache");
            zCachePackageInfo.put("zCacheError", errorMessage);
        } else {
            zCachePackageInfo.put("source", "http");
            zCachePackageInfo.put("zCacheError", errorMessage);
        }

        JSONObject zCacheMeasureValue = new JSONObject();

        // A single call counts exactly once: success gives 1/0 and failure gives 0/1.
        if (success) {
            zCacheMeasureValue.put("successCount", 1f);
            zCacheMeasureValue.put("failedCount", 0f);
        } else {
            zCacheMeasureValue.put("successCount", 0f);
            zCacheMeasureValue.put("failedCount", 1f);
        }

        RVProxy.get(ITriverAppMonitorProxy.class).trackStat("Triver", "Resource", zCachePackageInfo, zCacheMeasureValue);
    }


    public static void trackAppStat(AppModel appModel, boolean success, boolean isFromZCache, String errorMessage) {
        String zCacheKey;
        JSONObject zCachePackageInfo = new JSONObject();

        zCachePackageInfo.put("miniAppId", appModel.getAppId());

        zCachePackageInfo.put("url", appModel.getAppInfoModel().getPackageUrl());

        // The templateId key is left out entirely when the app has no template config.
        if (appModel.getAppInfoModel().getTemplateConfig() != null)
            zCachePackageInfo.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());

        // A failure part-way keeps the fields already added: if getExtendInfos() returns null,
        // both versions are present but bizType and subBizType are missing, and the throwable is
        // only logged.
        try {
            zCachePackageInfo.put("deployVersion", appModel.getAppVersion());
            zCachePackageInfo.put("developVersion",appModel.getAppInfoModel().getDeveloperVersion());
            zCachePackageInfo.put("bizType",appModel.getExtendInfos().getString("bizType"));

            zCachePackageInfo.put("subBizType",appModel.getExtendInfos().getString("subBizType"));
        } catch (Throwable throwable) {
            RVLogger.w(Log.getStackTraceString(throwable));
        }
        // An empty map adds no zCache fields. With several entries only the first in iteration
        // order is reported, and HashMap order is unspecified.
        HashMap<String, JSONObject> zCacheKeys = ZCachePackageUtils.collectZCacheInfo(appModel);
        if (zCacheKeys.size() != 0){
            zCacheKey = zCacheKeys.keySet().iterator().next();
            zCachePackageInfo.put("zCacheKey", zCacheKey);
            // The collected JSON info is stored as its string form, matching the string zCacheInfo
            // the plugin variant receives.
            zCachePackageInfo.put("zCacheInfo", zCacheKeys.get(zCacheKey).toString());
        }

        zCachePackageInfo.put("isPlugin", "false");

        if (isFromZCache) {
            zCachePackageInfo.put("source", "zCache");
            zCachePackageInfo.put("zCacheError", errorMessage);
        } else {
            zCachePackageInfo.put("source", "http");
            zCachePackageInfo.put("zCacheError", errorMessage);
        }

        JSONObject zCacheMeasureValue = new JSONObject();

        if (success) {
            zCacheMeasureValue.put("successCount", 1f);
            zCacheMeasureValue.put("failedCount", 0f);
        } else {
            zCacheMeasureValue.put("successCount", 0f);
            zCacheMeasureValue.put("failedCount", 1f);
        }

        RVProxy.get(ITriverAppMonitorProxy.class).trackStat("Triver", "Resource", zCachePackageInfo, zCacheMeasureValue);
    }
}
