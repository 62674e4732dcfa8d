/*
 * Decides whether a mini-app's cached app info can be used as is, must be refetched before use, or
 * can be refreshed in the background, and keeps that cache and its timing config up to date. The
 * timing limits live in an AcceleratorConfig held by AppInfoStorage. setMaxSyncAndAsyncTime and
 * setImportantConfig write it, and getLoadStrategy reads it along with per-bizType and per-appId
 * overrides from IConfigProxy groups. syncExpiredAppInfos and requestAppInfo both fetch through
 * the AppInfoClient proxy: the first writes the results to storage, the second passes them to a
 * callback. getAppInfo reads storage first and falls back to the static JSON map, saving whatever
 * it parses.
 */
package com.alibaba.triver.appinfo.core;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoResult;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppInfoCenterInternal {

    private static final String LOG_TAG = "AppInfoCenter";

    /**
     * Defaults in seconds, used by getLoadStrategy when there is no stored config and by
     * setMaxSyncAndAsyncTime for negative input; the async default is 1800 s, while a new
     * AcceleratorConfig starts at one hour.
     */
    public static final long DEFAULT_MAX_SYNC_SECONDS = 24 * 3600L;
    public static final long DEFAULT_MAX_ASYNC_SECONDS = 1 * 1800L;

    /**
     * Raw JSON app info keyed by appId, read by getAppInfo only when storage has no entry; it is
     * static, so every instance shares it.
     */
    public static Map<String, String> jsonAppInfoCache = new HashMap<>();

    /**
     * 设置同步/异步更新缓存的最大时限 单位：秒
     */
    @WorkerThread
    public void setMaxSyncAndAsyncTime(long maxSyncTime, long maxASyncTime) {
        // Negative means unset, but zero is kept, and a zero sync limit makes the age check in
        // getLoadStrategy choose SYNC_LOAD for every cached entry unless an override applies.
        maxSyncTime = maxSyncTime < 0 ? DEFAULT_MAX_SYNC_SECONDS : maxSyncTime;
        maxASyncTime = maxASyncTime < 0 ? DEFAULT_MAX_ASYNC_SECONDS : maxASyncTime;

        AcceleratorConfig config = AppInfoStorage.getInstance().getAcceleratorConfig();
        if (config == null) {
            config = new AcceleratorConfig();
        }
        // Converted to milliseconds for storage, so an input of 3600 is saved as 3,600,000.
        config.maxAsyncTime = maxASyncTime * 1000;
        config.maxSyncTime = maxSyncTime * 1000;

        AppInfoStorage.getInstance().saveAcceleratorConfig(config);
        RVLogger.d(LOG_TAG, "set maxSyncDataSec to " + maxSyncTime + " set maxAsyncDataSec to " + maxASyncTime);
    }

    /**
     * Merges a server-sent important-app list into the stored one, carrying over each app's
     * expired flag so that syncExpiredAppInfos refetches only apps whose server timeStamp changed;
     * null or empty input leaves storage untouched.
     */
    @WorkerThread
    public void setImportantConfig(List<AcceleratorConfig.ConfigItem> importantAppInfos) {
        if (importantAppInfos == null || importantAppInfos.isEmpty()) {
            return;
        }
        AcceleratorConfig config = AppInfoStorage.getInstance().getAcceleratorConfig();
        if (config == null) {
            config = new AcceleratorConfig();
        }

        List<AcceleratorConfig.ConfigItem> localImportantConfig = config.important;
        if (localImportantConfig == null || localImportantConfig.isEmpty()) {
            // 本地无重点配置，更新完直接返回
            config.important = importantAppInfos;
            AppInfoStorage.getInstance().saveAcceleratorConfig(config);
            RVLogger.d(LOG_TAG, "setImportantConfig finish!");
            return;
        }

        // Keyed by appId; if the stored list holds duplicates, the last item wins.
        Map<String, AcceleratorConfig.ConfigItem> localImportantMap = new HashMap<>();
        for (AcceleratorConfig.ConfigItem item : localImportantConfig) {
            if (item != null) {
                localImportantMap.put(item.appId, item);
            }
        }

        for (AcceleratorConfig.ConfigItem item : importantAppInfos) {
            AcceleratorConfig.ConfigItem localConfig = localImportantMap.get(item.appId);
            // Such incoming items keep the expired value they arrived with, which is true for a
            // newly built ConfigItem.
            if (localConfig == null || localConfig.expired) {
                // 本地无配置或已经过期，不需要处理
                continue;
            }
            // Example: stored A has timeStamp 5 and expired false; an incoming A with 6 becomes
            // expired and is refetched on the next sync, while an incoming A with 5 stays valid.
            if (localConfig.timeStamp != item.timeStamp) {
                // timeStamp变更，需要请求并置为无效
                item.expired = true;
                RVLogger.d(LOG_TAG, "appId:" + localConfig.appId + " expired!");
            } else {
                // 服务端未更新，保存本地有效状态
                item.expired = false;
            }
        }
        // The incoming list replaces the stored one wholesale, so apps missing from it are dropped
        // together with their flags.
        config.important = importantAppInfos;
        AppInfoStorage.getInstance().saveAcceleratorConfig(config);
        RVLogger.d(LOG_TAG, "setImportantConfig finish!");
    }

    /**
     * 将已过期的重点应用AppInfo进行一次同步更新
     */
    @WorkerThread
    public void syncExpiredAppInfos() {
        // Refetches every important app flagged expired in one batch request, then clears the flag
        // for each app the server returned successfully.
        AcceleratorConfig config = AppInfoStorage.getInstance().getAcceleratorConfig();
        if (config == null || config.important == null) {
            return;
        }
        // The map holds the same ConfigItem objects as config.important, so clearing expired below
        // changes config itself, and the later saveAcceleratorConfig persists those flags.
        Map<String, AcceleratorConfig.ConfigItem> expiredAppConfigs = new HashMap<>();
        for (AcceleratorConfig.ConfigItem item : config.important) {
            if (item.expired) {
                expiredAppConfigs.put(item.appId, item);
            }
        }
        if (expiredAppConfigs.isEmpty()) {
            RVLogger.d(LOG_TAG, "need not dataSync!");
            return;
        }

        Set<String> expiredApps = expiredAppConfigs.keySet();
        Map<String, String> extRequestApps = new HashMap<>();
        for (String app : expiredApps) {
            // "*" requests the app without a version; getRequests leaves the version field out for
            // it.
            extRequestApps.put(app, "*");
        }
        if (extRequestApps.isEmpty()) {
            return;
        }

        AppInfoClient appInfoClient = RVProxy.get(AppInfoClient.class);
        // Without a registered client nothing is fetched and every flag stays set.
        if (appInfoClient == null) {
            return;
        }

        AppRequestParams params = new AppRequestParams();
        params.extRequest = extRequestApps;

        AppInfoResult result = appInfoClient.requestAppInfo(params);
        if (result == null) {
            RVLogger.d(LOG_TAG, "dataSync requestAppInfo error!");
            return;
        }

        List<TriverAppModel> triverAppModels = result.data;
        if (triverAppModels == null || triverAppModels.isEmpty()) {
            RVLogger.d(LOG_TAG, "dataSync requestAppInfo error!");
            return;
        }

        Iterator<TriverAppModel> modelIterator = triverAppModels.iterator();
        List<AppInfoDao> saveAppInfos = new ArrayList<>();
        TriverAppModel model;
        while (modelIterator.hasNext()) {
            model = modelIterator.next();
            // Failed entries keep their expired flag and are retried on the next sync.
            if (!model.success) {
                continue;
            }

            AcceleratorConfig.ConfigItem item = expiredAppConfigs.get(model.getAppInfoModel().getAppId());
            if (item != null) {
                item.expired = false;
            }
            AppInfoDao dao = new AppInfoDao();
            dao.appId = model.getAppInfoModel().getAppId();
            dao.appInfo = model;
            // A fresh request time makes getLoadStrategy treat the saved entry as new.
            dao.lastRequestTimeStamp = System.currentTimeMillis();
            dao.version = model.getAppVersion();
            saveAppInfos.add(dao);
        }

        // When nothing succeeded, neither the app infos nor the config are written.
        if (!saveAppInfos.isEmpty()) {
            AppInfoStorage.getInstance().saveAppInfos(saveAppInfos);
            AppInfoStorage.getInstance().saveAcceleratorConfig(config);
        }
        RVLogger.d(LOG_TAG, "dataSync finish!");
    }

    /**
     * Chooses a strategy from how long ago the stored entry was fetched. The limits start from the
     * defaults and are then replaced by the stored config, a bizType override and an appId
     * override, in that order. Each limit becomes a cutoff time by subtracting it from now. With
     * 24 h and 1 h limits, an entry fetched 30 min ago gives NONE, one fetched 5 h ago gives
     * ASYNC_LOAD and one fetched 25 h ago gives SYNC_LOAD; with no stored entry the result is
     * SYNC_LOAD.
     */
    @WorkerThread
    public AppInfoStrategy getLoadStrategy(String appId, String version) {
        // An empty version is looked up under the "*" key.
        AppInfoDao dao = AppInfoStorage.getInstance().getAppInfo(appId, TextUtils.isEmpty(version) ? "*" : version);

        if (dao != null) {
            long maxSyncTime;
            long maxAsyncTime;
            AcceleratorConfig.ConfigItem importantConfig = null;

            maxSyncTime = System.currentTimeMillis() - DEFAULT_MAX_SYNC_SECONDS * 1000;
            maxAsyncTime = System.currentTimeMillis() - DEFAULT_MAX_ASYNC_SECONDS * 1000;

            AcceleratorConfig acceleratorConfig = AppInfoStorage.getInstance().getAcceleratorConfig();
            if (acceleratorConfig != null) {
                // 系统配置相关
                maxSyncTime = System.currentTimeMillis() - acceleratorConfig.getMaxSyncTime();
                maxAsyncTime = System.currentTimeMillis() - acceleratorConfig.getMaxAsyncTime();

                // 大配置关联最大容忍时长相关
                LoadTime loadTime = getLoadTimeByBizType(dao.appInfo);
                // 动态接入应用配置相关
                importantConfig = AppInfoStorage.getInstance().getAcceleratorConfig().getImportantConfig(appId);

                // When the important-group override parses, it takes precedence over the bizType
                // one.
                LoadTime loadTime2 = getLoadTimeByImportantConfig(appId);
                if (loadTime2 != null) {
                    loadTime = loadTime2;
                }

                if (loadTime != null) {
                    maxSyncTime = System.currentTimeMillis() - loadTime.maxSyncSeconds * 1000;
                    maxAsyncTime = System.currentTimeMillis() - loadTime.maxAsyncSeconds * 1000;
                }
            } else {
                // 系统配置相关缺省
                LoadTime loadTime = getLoadTimeByBizType(dao.appInfo);
                if (loadTime != null) {
                    maxSyncTime = System.currentTimeMillis() - loadTime.maxSyncSeconds * 1000;
                    maxAsyncTime = System.currentTimeMillis() - loadTime.maxAsyncSeconds * 1000;
                }
            }

            // importantConfig can only be non-null when a stored config exists; an expired
            // important app skips the age check, and only the strategy "syncLoad" gives SYNC_LOAD,
            // so anything else gives ASYNC_LOAD.
            if (importantConfig != null && importantConfig.expired) {
                if (AppInfoStrategy.getStrategy(importantConfig.strategy) == AppInfoStrategy.SYNC_LOAD) {
                    RVLogger.d(LOG_TAG, appId + " important app local cache expired, strategy syncLoad!");
                    return AppInfoStrategy.SYNC_LOAD;
                }
                RVLogger.d(LOG_TAG, appId + " important app local cache expired, strategy asyncLoad.");
                return AppInfoStrategy.ASYNC_LOAD;
            }

            // An entry exactly at the sync cutoff counts as too old; an entry between the two
            // cutoffs gets ASYNC_LOAD.
            if (dao.lastRequestTimeStamp <= maxSyncTime) {
                RVLogger.d(LOG_TAG, appId + " local cache over maxSyncTime, syncLoad strategy.");
                return AppInfoStrategy.SYNC_LOAD;
            } else if (dao.lastRequestTimeStamp > maxAsyncTime) {
                RVLogger.d(LOG_TAG, appId + " local cache can be used.");
                return AppInfoStrategy.NONE;
            } else {
                RVLogger.d(LOG_TAG, appId + " local cache over maxASyncTime, asyncLoad strategy!");
                return AppInfoStrategy.ASYNC_LOAD;
            }
        } else {
            RVLogger.d(LOG_TAG, appId + " no appInfo in local cache! strategy syncLoad.");
            return AppInfoStrategy.SYNC_LOAD;
        }
    }

    /**
     * Returns the stored model when its type is empty or equals channel, and null otherwise. With
     * no stored entry, it parses the JSON from jsonAppInfoCache for appId and saves the result, so
     * the next lookup is served from storage. Parse failures return null.
     */
    @WorkerThread
    public AppModel getAppInfo(String channel, String appId, String version) {
        AppInfoDao dao = AppInfoStorage.getInstance().getAppInfo(appId, TextUtils.isEmpty(version) ? "*" : version);
        if (dao != null) {
            if (dao.appInfo != null && (TextUtils.isEmpty(dao.type) || dao.type.equals(channel))) {
                if (!TextUtils.isEmpty(dao.type) && !dao.type.equals(channel)) {
                     RVLogger.d(LOG_TAG, appId + " getAppInfo success but type is " + dao.type);
                     return null;
                }
                return dao.appInfo;
            } else {
                return null;
            }
        } else {
            if (jsonAppInfoCache.containsKey(appId)) {
                try {
                    AppModel model = JSONObject.parseObject(jsonAppInfoCache.get(appId), AppModel.class);
                    if (model == null) {
                        return null;
                    }
                    AppInfoDao appInfoDao = new AppInfoDao();
                    // The saved entry takes its appId and version from the parsed model, not from
                    // the arguments.
                    appInfoDao.appId = model.getAppId();
                    appInfoDao.appInfo = model;
                    appInfoDao.lastRequestTimeStamp = System.currentTimeMillis();
                    // Both timestamps are set to now, so getLoadStrategy treats this entry as
                    // freshly fetched.
                    appInfoDao.lastUsedTimeStamp = appInfoDao.lastRequestTimeStamp;
                    appInfoDao.version = model.getAppVersion();
                    AppInfoStorage.getInstance().saveAppInfo(appInfoDao);
                    return model;
                } catch (Exception exception) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     *  定期清理缓存 单位：秒
     */
    @WorkerThread
    public void clearUnusedCache(long clearHistoryTime) {
        // The first call only records a start time. Later calls prune at most once per
        // clearHistoryTime seconds, counted from the last prune; for example, 86400 means at most
        // once a day.
        long lastClearTime = SPUtils.readLong("lastClearTimeStamp", -1);

        if (lastClearTime == -1) {
            SPUtils.writeLong("lastClearTimeStamp", System.currentTimeMillis());
            return;
        }

        if (lastClearTime < System.currentTimeMillis() - clearHistoryTime * 1000) {

            List<String> keepApps;
            if (AppInfoStorage.getInstance().getAcceleratorConfig() != null
                    && AppInfoStorage.getInstance().getAcceleratorConfig().important != null) {
                List<AcceleratorConfig.ConfigItem> configItems = AppInfoStorage.getInstance().getAcceleratorConfig().important;
                keepApps  = new ArrayList<>();
                for (AcceleratorConfig.ConfigItem configItem : configItems) {
                    keepApps.add(configItem.appId);
                }
            } else {
                keepApps  = new ArrayList<>();
            }

            // 该应用的缓存不清理
            keepApps.add("66666692");
            // The age limit is passed in milliseconds; every important appId and the fixed appId
            // above are exempt from pruning.
            AppInfoStorage.getInstance().clearUnusedAppInfos(clearHistoryTime * 1000, keepApps);
            SPUtils.writeLong("lastClearTimeStamp", System.currentTimeMillis());
            RVLogger.d(LOG_TAG, "clearUnusedCache finish!");
        }
    }

    /**
     * Runs requestAppInfo on the URGENT executor and forwards both outcomes; callback may be null
     * here, unlike in requestAppInfo.
     */
    public void requestAppInfoAsync(final AppRequestParams params, final AppInfoCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestAppInfo(params, new AppInfoCallback() {
                    @Override
                    public void onAppListLoaded(String channel, List<AppModel> apps) {
                        if (callback != null) {
                            callback.onAppListLoaded(channel, apps);
                        }
                    }

                    @Override
                    public void onAppInfoLoaded(String channel, String errorCode, String errorMsg, JSONObject extraInfo) {
                        if (callback != null) {
                            callback.onAppInfoLoaded(channel, errorCode, errorMsg, extraInfo);
                        }
                    }
                });
            }
        };
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(task);
    }

    /**
     * Fetches synchronously and fires exactly one callback: onAppListLoaded with every returned
     * model, or onAppInfoLoaded with an error, so callback must be non-null. Without a client the
     * error is AI_SYSTEM_ERROR on channel "default"; a null result or empty data gives
     * AI_EMPTY_REQUEST_APP.
     */
    @WorkerThread
    public void requestAppInfo(AppRequestParams params, AppInfoCallback callback) {
        AppInfoClient appInfoClient = RVProxy.get(AppInfoClient.class);
        if (appInfoClient == null) {
            callback.onAppInfoLoaded("default", TriverErrors.AI_SYSTEM_ERROR.errorCode,
                    InternationalUtil.getString(TriverErrors.AI_SYSTEM_ERROR.errorMsgResId), null);

            return;
        }

        AppInfoResult result = appInfoClient.requestAppInfo(params);
        if (result != null) {
            List<TriverAppModel> triverAppModels = result.data;
            if(triverAppModels == null || triverAppModels.isEmpty()) {
                callback.onAppInfoLoaded(result.channel, TriverErrors.AI_EMPTY_REQUEST_APP.errorCode,
                        InternationalUtil.getString(TriverErrors.AI_EMPTY_REQUEST_APP.errorMsgResId), null);
                RVLogger.d(LOG_TAG, "requestAppInfo error!");
                return;
            }

            // params.mainRequest and its first element must be non-null by this point, because
            // requestId is dereferenced in the loop below.
            String requestId = params.mainRequest.first;
            try {
                String paramsInfo = requestId;
                // The full params are logged only in debug builds; otherwise only the requested
                // appId is logged.
                if (CommonUtils.isApkDebug()) {
                    paramsInfo = JSON.toJSONString(params);
                }
                RVLogger.d(LOG_TAG, paramsInfo + " requestAppInfo finish!");
            } catch (Exception e) {
                RVLogger.e("Triver", "log error", e);
            }

            List<AppModel> apps = new ArrayList<>();
            Iterator<TriverAppModel> iterator = triverAppModels.iterator();
            TriverAppModel triverAppModel;
            TriverAppModel mainTriverAppModel = null;
            while (iterator.hasNext()) {
                triverAppModel = iterator.next();
                apps.add(triverAppModel);
                if (requestId.equals(triverAppModel.getAppId())) {
                    mainTriverAppModel = triverAppModel;
                }
            }

            // With a main appId, the list is delivered only if that app is among the results and
            // is valid. An invalid main app reports its own errorCode and errorMsg, with its
            // display fields in extra. An empty main appId skips this check.
            if (!TextUtils.isEmpty(requestId)) {
                if (mainTriverAppModel != null) {
                    if (isAppInfoValid(mainTriverAppModel)) {
                        callback.onAppListLoaded(result.channel, apps);
                    } else {
                        JSONObject extra = new JSONObject();
                        extra.put("errorInfo", mainTriverAppModel.errorInfo);
                        extra.put("buttonText", mainTriverAppModel.buttonText);
                        extra.put("buttonUrl", mainTriverAppModel.buttonUrl);
                        extra.put("errorLogo", mainTriverAppModel.errorLogo);
                        extra.put("errorSubInfo", mainTriverAppModel.errorSubInfo);
                        extra.put("downgradeUrl", mainTriverAppModel.downgradeUrl);
                        extra.put("guideTip", mainTriverAppModel.guideTip);
                        extra.put("guideTipUrl", mainTriverAppModel.guideTipUrl);
                        extra.put("buttonType", mainTriverAppModel.buttonType);

                        callback.onAppInfoLoaded(result.channel, mainTriverAppModel.errorCode, mainTriverAppModel.errorMsg, extra);
                    }
                } else {
                    // 服务端错误直接返回
                    callback.onAppInfoLoaded(result.channel, TriverErrors.AI_EMPTY_REQUEST_APP.errorCode,
                            InternationalUtil.getString(TriverErrors.AI_EMPTY_REQUEST_APP.errorMsgResId), null);
                }
            } else {
                callback.onAppListLoaded(result.channel, apps);
            }
        } else {
            callback.onAppInfoLoaded("default", TriverErrors.AI_EMPTY_REQUEST_APP.errorCode,
                    InternationalUtil.getString(TriverErrors.AI_EMPTY_REQUEST_APP.errorMsgResId), null);
            RVLogger.d(LOG_TAG, "requestAppInfo error!");
        }
    }

    /**
     * Empties both the static JSON map and storage.
     */
    @WorkerThread
    public void clearCache() {
        if (jsonAppInfoCache != null) {
            jsonAppInfoCache.clear();
        }
        AppInfoStorage.getInstance().clear(null);
    }

    /**
     * An app counts as valid when its success flag is set, its app info is present and its package
     * URL is non-empty.
     */
    private boolean isAppInfoValid(TriverAppModel triverAppModel) {
        return (triverAppModel != null && triverAppModel.success && triverAppModel.getAppInfoModel() != null &&
                !TextUtils.isEmpty(triverAppModel.getAppInfoModel().getPackageUrl()));
    }

    /**
     * Reads per-bizType limits in seconds from the triver_common_config group. The key is
     * trv_miniapp_biztype_ plus bizType and an optional _subBizType, so bizType "a" with
     * subBizType "b" gives trv_miniapp_biztype_a_b. Missing JSON fields read as 0. Any exception
     * is logged and yields null.
     */
    private LoadTime getLoadTimeByBizType(AppModel model) {
        if (model == null || model.getExtendInfos() == null) {
            return null;
        }
        try {
            String bizType = model.getExtendInfos().getString("bizType");
            if (TextUtils.isEmpty(bizType)) {
                return null;
            }
            String bizTypeConfigKey = "trv_miniapp_biztype_" + bizType;
            String subBizType = model.getExtendInfos().getString("subBizType");
            if (!TextUtils.isEmpty(subBizType)) {
                bizTypeConfigKey += "_" + subBizType;
            }
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
            if (null == configs) {
                return null;
            }
            String bizTypeConfig = configs.get(bizTypeConfigKey);
            if (TextUtils.isEmpty(bizTypeConfig)) {
                return null;
            }
            JSONObject configJson = JSON.parseObject(bizTypeConfig);
            if (configJson == null) {
                return null;
            }
            long maxSyncSeconds = configJson.getLongValue("maxSyncTime");
            long maxAsyncSeconds = configJson.getLongValue("maxAsyncTime");

            LoadTime loadTime = new LoadTime();
            loadTime.maxSyncSeconds = maxSyncSeconds;
            loadTime.maxAsyncSeconds = maxAsyncSeconds;
            return loadTime;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "getLoadTimeByBizType error", e);
        }
        return null;
    }

    /**
     * Per-app limits in seconds from the triver_important_config group, keyed by appId; the JSON
     * fields here are maxSyncSeconds and maxAsyncSeconds, not maxSyncTime and maxAsyncTime as in
     * the bizType lookup.
     */
    private LoadTime getLoadTimeByImportantConfig(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_important_config");
            if (null == configs) {
                return null;
            }
            String bizTypeConfig = configs.get(appId);
            if (TextUtils.isEmpty(bizTypeConfig)) {
                return null;
            }
            JSONObject configJson = JSON.parseObject(bizTypeConfig);
            if (configJson == null) {
                return null;
            }
            long maxSyncSeconds = configJson.getLongValue("maxSyncSeconds");
            long maxAsyncSeconds = configJson.getLongValue("maxAsyncSeconds");

            LoadTime loadTime = new LoadTime();
            loadTime.maxSyncSeconds = maxSyncSeconds;
            loadTime.maxAsyncSeconds = maxAsyncSeconds;
            return loadTime;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "getLoadTimeByBizType error", e);
        }
        return null;
    }

    /**
     * Limits in seconds, unlike AcceleratorConfig, which stores milliseconds.
     */
    public static class LoadTime implements Serializable {
        public long maxSyncSeconds;
        public long maxAsyncSeconds;
    }
}
