/*
 * Caches plugin metadata in PluginInfoStorage and fetches it from the server through a synchronous
 * request to the dynamic plugin API. Lookups check an entry's age against a lifetime taken from
 * triver_common_config, with a per-parent-app override; a miss or expired entry yields null unless
 * a downgrade switch routes the lookup to AppInfoConfigHelper. The request methods build a JSON
 * body that maps the parent app id to plugin ids, add template fields, and turn each object in
 * data.result into a PluginModel. Expired cache entries are removed during lookups, and
 * clearUnusedCache sweeps old entries at most once per cache interval, tracked in shared
 * preferences.
 */
package com.alibaba.triver.appinfo.core;

import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoConfigHelper;
import com.alibaba.triver.appinfo.storage.PluginInfoDao;
import com.alibaba.triver.appinfo.storage.PluginInfoStorage;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.network.SyncRequestClient;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {"path":"com.alibaba.triver.appinfo.core.PluginInfoCenter","description":"小程序插件管理中心"}
 **/
public class PluginInfoCenter {
    /**
     * Fallback cache lifetime of 86400 seconds, one day, used when triver_common_config gives no
     * usable maxPluginSyncSeconds.
     */
    private static final long DEFAULT_MAX_SYNC_SECONDS = 86400L;

    private static final String TAG = "PluginInfoCenter";

    /**
     * Uses the config-driven default lifetime; a per-parent override configured for parentAppId
     * still takes precedence inside getPluginInfoWithinSeconds.
     */
    @WorkerThread
    public static PluginModel getPluginInfo(String parentAppId, String pluginId) {
        return getPluginInfoWithinSeconds(parentAppId, pluginId, getDefaultMaxSyncSeconds());
    }

    @WorkerThread
    public static PluginModel getPluginInfoWithinSeconds(String parentAppId, String pluginId, long maxExpireSeconds) {
        try {

            PluginInfoDao pluginInfoDao = PluginInfoStorage.getInstance().getPluginInfo(parentAppId, pluginId);
            if (null != pluginInfoDao) {
                // Age in milliseconds since the entry was last fetched and saved, not since it was
                // last used.
                long lastUpdateSpan = System.currentTimeMillis() - pluginInfoDao.lastRequestTimeStamp;

                long maxSyncSeconds = getMaxSyncSecondsForPlugin(parentAppId);

                // An override of zero or more replaces the caller's limit, while -1 means none is
                // configured. Example: override 600 and an entry 700 s old give 700000 >= 600000,
                // so the entry is dropped; an override of 0 expires every entry.
                long maxExpireSeconds_ = maxSyncSeconds > -1 ? maxSyncSeconds : maxExpireSeconds;

                //如果超过了最大缓存时间
                if (lastUpdateSpan >= maxExpireSeconds_ * 1000) {
                    // An expired entry is removed and the method falls through to the downgrade
                    // check instead of returning stale data.
                    PluginInfoStorage.getInstance().removePluginInfo(parentAppId, pluginId);
                } else if (null != pluginInfoDao.pluginInfo) {
                    return pluginInfoDao.pluginInfo;
                } else {
                    //如果缓存中无插件信息则清掉这条数据
                    PluginInfoStorage.getInstance().removePluginInfo(parentAppId, pluginId);
                }
            }
        } catch (Exception e) {
            // Storage, config or parse errors are logged and then handled like a cache miss.
            RVLogger.e(TAG, "getPluginInfo error", e);
        }

        // Only with the downgrade switch on does a miss fall back to AppInfoConfigHelper;
        // otherwise a miss returns null.
        if (AppInfoConfigHelper.isDowngradePluginRelationCheck()) {
            //开启降级时走老逻辑
            return AppInfoConfigHelper.getPluginInfo(parentAppId, pluginId);
        }

        return null;
    }

    @WorkerThread
   public static void savePluginInfo(PluginModel pluginModel) {
        //需要PluginInfo存在,并且appID和版本信息有效,否则不缓存
        if (null == pluginModel || TextUtils.isEmpty(pluginModel.getAppId()) || TextUtils.isEmpty(pluginModel.getVersion())) {
            return;
        }

        // The guard above checks the deploy version, while the stored version field takes the
        // developer version.
        PluginInfoDao pluginInfoDao = new PluginInfoDao();
        pluginInfoDao.pluginInfo = pluginModel;
        // Both timestamps start at now; lastRequestTimeStamp is the one the expiry checks in this
        // class compare against.
        pluginInfoDao.lastRequestTimeStamp = System.currentTimeMillis();

        // The plugin's own appId is stored as its plugin id.
        pluginInfoDao.pluginId = pluginModel.getAppId();
        pluginInfoDao.lastUsedTimeStamp  = System.currentTimeMillis();
        pluginInfoDao.version = pluginModel.getDeveloperVersion();

        PluginInfoStorage.getInstance().savePluginInfo(pluginInfoDao);
    }

    /**
     * Reads maxPluginSyncSeconds in seconds; an absent group, an empty value or an unparsable
     * number all yield the one-day default.
     */
    private static long getDefaultMaxSyncSeconds() {
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
            if (null == configs) {
                return DEFAULT_MAX_SYNC_SECONDS;
            }
            String config = configs.get("maxPluginSyncSeconds");
            if (TextUtils.isEmpty(config)) {
                return DEFAULT_MAX_SYNC_SECONDS;
            } else {
                return Long.parseLong(config);
            }
        } catch (Exception e) {
            RVLogger.e("Triver", "getDefMaxSyncTime error", e);
        }
        return DEFAULT_MAX_SYNC_SECONDS;
    }

    /**
     * Returns the override stored under plugin_mst_ followed by the parent app id, e.g.
     * plugin_mst_p1 for parent p1, or -1 when the group or key is missing or the value cannot be
     * parsed.
     */
    private static long getMaxSyncSecondsForPlugin(String parentAppId) {
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
            if (null == configs) {
                return -1L;
            }
            String config = configs.get("plugin_mst_" + parentAppId);
            if (TextUtils.isEmpty(config)) {
                return -1L;
            } else {
                return Long.parseLong(config);
            }
        } catch (Exception e) {
            RVLogger.e("Triver", "getDefMaxSyncTime error", e);
        }
        return -1L;
    }

    /**
     * Fetches several plugins for one parent app in a single request. It returns an empty list on
     * bad input or an exception, null when the call fails or data is missing or empty, and
     * otherwise one model per JSON object in data.result, which may be an empty list.
     */
    @WorkerThread
    public static List<PluginModel> requestPluginModels(AppModel parentAppModel, Bundle startParam, JSONArray pluginIds) {
        List<PluginModel> pluginModels = new ArrayList<>();
        if (parentAppModel == null || pluginIds == null || pluginIds.isEmpty()) {
            return pluginModels;
        }
        try {
            JSONObject params = new JSONObject();
            // The body maps the parent app id to the given plugin id array, e.g. parent p1 yields
            // a JSON object whose key p1 holds that array, sent as its string form.
            params.put(parentAppModel.getAppId(), pluginIds);

            Map<String, String> templateParams = new HashMap<>();
            if (parentAppModel != null) {
                // Template version, id and key are sent only when the parent has a template
                // config.
                TemplateConfigModel templateConfig = parentAppModel.getAppInfoModel().getTemplateConfig();
                if (templateConfig != null) {
                    templateParams.put("templateVersion", templateConfig.getTemplateVersion());
                    templateParams.put("templateAppId", templateConfig.getTemplateId());
                    templateParams.put("templateAppKey", templateConfig.getAppKey());
                }
            }
            // No extra body is passed, so scene and loadType stay default.
            PluginMtopSyncRequestClient.PluginMtopRequestParam requestParam = new PluginMtopSyncRequestClient.PluginMtopRequestParam(parentAppModel.getAppId(), startParam, params.toString(),
                    templateParams, null);
            PluginMtopSyncRequestClient pluginMtopSyncRequestClient = new PluginMtopSyncRequestClient();
            CommonResponse response = pluginMtopSyncRequestClient.execute(requestParam);
            if (response.success) {
                // successData is parsed as a JSON string, and only its data object is read.
                JSONObject data = JSONObject.parseObject((String) response.successData).getJSONObject("data");
                if (data != null && !data.isEmpty()) {
                    JSONArray result = data.getJSONArray("result");
                    for (Object obj : result) {
                        // Entries in result that are not JSON objects are skipped.
                        if (obj instanceof JSONObject) {
                            JSONObject pluginObj = (JSONObject) obj;
                            PluginModel pluginModel = new PluginModel();
                            pluginModel.setAppId(pluginObj.getString("appId"));
                            pluginModel.setAppKey(pluginObj.getString("appKey"));
                            pluginModel.setDeveloperVersion(pluginObj.getString("developerVersion"));
                            // The server's deployVersion becomes the model's version;
                            // developerVersion is kept separately.
                            pluginModel.setVersion(pluginObj.getString("deployVersion"));
                            pluginModel.setExtendInfo(pluginObj.getJSONObject("extendInfo"));
                            pluginModel.setPackageSize(pluginObj.getString("packageSize"));
                            pluginModel.setPackageUrl(pluginObj.getString("packageUrl"));
                            pluginModel.setRequireVersion(pluginObj.getString("requireVersion"));
                            pluginModel.setPermission(pluginObj.getJSONObject("permission"));
                            pluginModels.add(pluginModel);
                        }
                    }
                    return pluginModels;
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception, including a missing result array, ends here and the method returns
            // the list built so far.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("PluginResourceManager", "requestPluginModel error : " + e.getMessage());
        }
        return pluginModels;
    }

    /**
     * Fetches one plugin by id and required version for a parent app, returning null on failure.
     * When errorMessage is given it receives errorCode and errorMsg describing the failure.
     */
    @WorkerThread
    public static PluginModel requestPluginModel(String appId, String pluginId, String requireVersion, App parentApp, ApiContext apiContext, HashMap<String, String> errorMessage) {
        PluginModel pluginModel = null;
        // A missing identifier stops before any network call and records errorCode "updateParam is
        // null" with the three values joined by dashes.
        if (appId == null || pluginId == null || requireVersion == null) {
            RVLogger.d(TAG, appId + "-" + pluginId + "-" + requireVersion);
            if (errorMessage != null) {
                errorMessage.put("errorCode", "updateParam is null");
                errorMessage.put("errorMsg", "updateParam is " + appId + "-" + pluginId + "-" + requireVersion);
            }
            return null;
        }
        try {
            // Asks for a single plugin as a one-element array holding pluginId and requireVersion,
            // keyed by appId.
            JSONArray pluginIds = new JSONArray();
            JSONObject nestPluginInfo = new JSONObject();
            nestPluginInfo.put("pluginId", pluginId);
            nestPluginInfo.put("requireVersion", requireVersion);
            pluginIds.add(nestPluginInfo);

            JSONObject params = new JSONObject();
            params.put(appId, pluginIds);

            Map<String, String> templateParams = new HashMap<>();
            if (parentApp != null) {
                AppModel parentAppModel = parentApp.getData(AppModel.class);
                if (parentAppModel != null) {
                    TemplateConfigModel templateConfig = parentAppModel.getAppInfoModel().getTemplateConfig();
                    if (templateConfig != null) {
                        templateParams.put("templateVersion", templateConfig.getTemplateVersion());
                        templateParams.put("templateAppId", templateConfig.getTemplateId());
                        templateParams.put("templateAppKey", templateConfig.getAppKey());
                    }
                    JSONObject extendInfos = parentAppModel.getExtendInfos();
                    if (extendInfos != null) {
                        // openType from the parent's extendInfos is forwarded only when non-empty.
                        String openType = extendInfos.getString("openType");
                        if (!TextUtils.isEmpty(openType)) {
                            templateParams.put("openType", openType);
                        }
                    }
                }
            }
            // Start params come from the parent app when there is one, otherwise null; no extra
            // body, so scene and loadType stay default.
            PluginMtopSyncRequestClient.PluginMtopRequestParam requestParam = new PluginMtopSyncRequestClient.PluginMtopRequestParam(appId, parentApp != null ? parentApp.getStartParams() : null, params.toString(), templateParams, null);
            PluginMtopSyncRequestClient pluginMtopSyncRequestClient = new PluginMtopSyncRequestClient();
            CommonResponse response = pluginMtopSyncRequestClient.execute(requestParam);
            if (response.success) {
                JSONObject data = JSONObject.parseObject((String) response.successData).getJSONObject("data");
                if (data != null && !data.isEmpty()) {
                    JSONArray result = data.getJSONArray("result");
                    for (Object obj : result) {
                        if (obj instanceof JSONObject) {
                            JSONObject pluginObj = (JSONObject) obj;
                            String nestPluginId = pluginObj.getString("appId");
                            // The first result whose appId equals pluginId wins. If none matches,
                            // the method returns null without filling errorMessage.
                            if (pluginId.equals(nestPluginId)) {
                                pluginModel = new PluginModel();
                                pluginModel.setAppId(pluginObj.getString("appId"));
                                pluginModel.setAppKey(pluginObj.getString("appKey"));
                                pluginModel.setDeveloperVersion(pluginObj.getString("developerVersion"));
                                pluginModel.setVersion(pluginObj.getString("deployVersion"));
                                pluginModel.setExtendInfo(pluginObj.getJSONObject("extendInfo"));
                                pluginModel.setPackageSize(pluginObj.getString("packageSize"));
                                pluginModel.setPackageUrl(pluginObj.getString("packageUrl"));
                                pluginModel.setRequireVersion(pluginObj.getString("requireVersion"));
                                pluginModel.setPermission(pluginObj.getJSONObject("permission"));
                                break;
                            }
                        }
                    }
                } else {
                    // A success response without a usable data object is reported as "data is
                    // null".
                    if (errorMessage != null) {
                        errorMessage.put("errorCode", "data is null");
                        errorMessage.put("errorMsg", "data is null");
                    }
                    return null;
                }
            } else {
                if (errorMessage != null) {
                    // The server's error code and message are copied as given and may be null.
                    errorMessage.put("errorCode", response.errorCode);
                    errorMessage.put("errorMsg", response.errorMsg);
                }
                return null;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("PluginResourceManager", "requestPluginModel error : " + e.getMessage());
            // On an exception the full stack trace becomes errorMsg; pluginModel may already be
            // set if the failure came after a match.
            if (errorMessage != null) {
                errorMessage.put("errorCode", "Exception");
                errorMessage.put("errorMsg", Log.getStackTraceString(e));
            }
        }
        return pluginModel;
    }

    /**
     * Same flow and return rules as requestPluginModels, except that extraBody supplies scene and
     * loadType for the request.
     */
    @WorkerThread
    public static List<PluginModel> requestPluginModelsWithExtra(AppModel parentAppModel, Bundle startParam, JSONArray pluginIds, JSONObject extraBody) {
        List<PluginModel> pluginModels = new ArrayList<>();
        if (parentAppModel == null || pluginIds == null || pluginIds.isEmpty()) {
            return pluginModels;
        }
        try {
            JSONObject params = new JSONObject();
            params.put(parentAppModel.getAppId(), pluginIds);

            Map<String, String> templateParams = new HashMap<>();
            if (parentAppModel != null) {
                TemplateConfigModel templateConfig = parentAppModel.getAppInfoModel().getTemplateConfig();
                if (templateConfig != null) {
                    templateParams.put("templateVersion", templateConfig.getTemplateVersion());
                    templateParams.put("templateAppId", templateConfig.getTemplateId());
                    templateParams.put("templateAppKey", templateConfig.getAppKey());
                }
            }
            // A non-null extraBody that lacks scene or loadType sends null for that key instead of
            // default.
            PluginMtopSyncRequestClient.PluginMtopRequestParam requestParam = new PluginMtopSyncRequestClient.PluginMtopRequestParam(parentAppModel.getAppId(), startParam, params.toString(),
                    templateParams, extraBody);
            PluginMtopSyncRequestClient pluginMtopSyncRequestClient = new PluginMtopSyncRequestClient();
            CommonResponse response = pluginMtopSyncRequestClient.execute(requestParam);
            if (response.success) {
                JSONObject data = JSONObject.parseObject((String) response.successData).getJSONObject("data");
                if (data != null && !data.isEmpty()) {
                    JSONArray result = data.getJSONArray("result");
                    for (Object obj : result) {
                        if (obj instanceof JSONObject) {
                            JSONObject pluginObj = (JSONObject) obj;
                            PluginModel pluginModel = new PluginModel();
                            pluginModel.setAppId(pluginObj.getString("appId"));
                            pluginModel.setAppKey(pluginObj.getString("appKey"));
                            pluginModel.setDeveloperVersion(pluginObj.getString("developerVersion"));
                            pluginModel.setVersion(pluginObj.getString("deployVersion"));
                            pluginModel.setExtendInfo(pluginObj.getJSONObject("extendInfo"));
                            pluginModel.setPackageSize(pluginObj.getString("packageSize"));
                            pluginModel.setPackageUrl(pluginObj.getString("packageUrl"));
                            pluginModel.setRequireVersion(pluginObj.getString("requireVersion"));
                            pluginModel.setPermission(pluginObj.getJSONObject("permission"));
                            pluginModels.add(pluginModel);
                        }
                    }
                    return pluginModels;
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("PluginResourceManager", "requestPluginModel error : " + e.getMessage());
        }
        return pluginModels;
    }

    /**
     * The highest cached version of the plugin that the required version (range) accepts, or null.
     */
    @WorkerThread
    public static PluginModel getCachedPluginModel(String pluginId, String requiredVersion) {
        // The lookup uses only plugin id and required version; the entry's age is not checked.
        PluginInfoDao pluginInfoDao = PluginInfoStorage.getInstance().findPluginInfo(pluginId, requiredVersion);
        return pluginInfoDao != null ? pluginInfoDao.pluginInfo : null;
    }

    /**
     * Like getCachedPluginModel, but only while the cached entry is younger than maxExpireSeconds.
     */
    @WorkerThread
    public static PluginModel getPluginModel(String pluginId, String requiredVersion, long maxExpireSeconds) {
        PluginInfoDao pluginInfoDao = PluginInfoStorage.getInstance().findPluginInfo(pluginId, requiredVersion);
        // Expiry here uses strictly greater than, unlike the >= in getPluginInfoWithinSeconds:
        // with maxExpireSeconds 60, an entry exactly 60000 ms old is still returned.
        if (pluginInfoDao == null || System.currentTimeMillis() - pluginInfoDao.lastRequestTimeStamp > maxExpireSeconds * 1000) {
            return null;
        }
        return pluginInfoDao.pluginInfo;
    }

    @WorkerThread
    public static void clearCache() {
        // Removes every cached plugin entry regardless of age.
        PluginInfoStorage.getInstance().clearAll();
    }

    @WorkerThread
    public static void clearUnusedCache(long cacheSeconds) {
        //记录并且判断最后清理时间,如果超过缓存时长则开始清理,否则终止
        long lastCheckTime = SPUtils.readLong("lastClearPluginTimeStamp", -1);
        // The first call ever only records a start time, so nothing is cleared until a later call.
        if (lastCheckTime == -1) {
            SPUtils.writeLong("lastClearPluginTimeStamp", System.currentTimeMillis());
        } else if (lastCheckTime < System.currentTimeMillis() - cacheSeconds * 1000) {
            // The age limit is converted to milliseconds for the storage call.
            PluginInfoStorage.getInstance().clearUnusedCache(cacheSeconds * 1000, null);
            SPUtils.writeLong("lastClearPluginTimeStamp", System.currentTimeMillis());
            RVLogger.d(TAG, "clearUnusedCache finish!");
        }

    }

    /**
     * Request client that keeps both success and failure bodies as plain text for the plugin API.
     */
    public static class PluginMtopSyncRequestClient extends SyncRequestClient {

        protected String decodeSuccessResponse(byte[] response) {
            // A null or empty body becomes an empty string rather than null.
            if (null == response || response.length <= 0) {
                return "";
            }

            // Decodes with the platform default charset.
            return new String(response);
        }

        protected String decodeFailureResponse(byte[] response) {
            if (null == response || response.length <= 0) {
                return "";
            }

            return new String(response);
        }

        @Override
        protected Object configFailureResponse(byte[] response) {
            return decodeFailureResponse(response);
        }

        @Override
        protected Object configSuccessResponse(byte[] response) {
            return decodeSuccessResponse(response);
        }

        /**
         * Parameters for the plugin API: a fixed API name, version 1.0, and no login required.
         */
        public static class PluginMtopRequestParam extends RequestParams {
            private String params = null;

            private Map<String, String> templateParam;

            /**
             * This initial value is always replaced in the constructor, by extraBody's value or by
             * default.
             */
            private String scene = "default";

            private String loadType = "default";

            public PluginMtopRequestParam(String appId, Bundle startOptions, String params, Map<String, String> templateParam, JSONObject extraBody) {
                super(appId, startOptions);
                this.params = params;
                this.api = "mtop.taobao.miniapp.dynamic.plugin.get";
                this.needLogin = false;
                this.version = "1.0";
                this.templateParam = templateParam;
                this.scene = null != extraBody ? extraBody.getString("scene") : "default";
                this.loadType = null != extraBody ? extraBody.getString("loadType") : "default";
            }

            @Override
            public Map<String, Object> toMap() {
                Map<String, Object> map = new HashMap<>();
                map.put("params", params);
                map.putAll(templateParam);
                map.put("scene", scene);
                map.put("loadType", loadType);
                return map;
            }
        }
    }

}
