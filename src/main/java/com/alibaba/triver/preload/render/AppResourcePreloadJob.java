/*
 * Preloads app info and plugins for a set of apps in the background. preLoad gets the app map
 * directly at the resource point, or parses it from the "appIds" JSON string at the app-close
 * point, and a persisted timestamp throttles both paths. preloadTopAppResources adds every top app
 * with an empty plugin list and hands the map to a NORMAL executor. There checkAndUpdateApps works
 * through the map one app at a time, removing each entry before it moves on. Apps with fresh
 * stored info are served locally, others are fetched asynchronously, and for each app the
 * requested plugins that are neither declared nor cached are downloaded.
 */
package com.alibaba.triver.preload.render;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoMonitor;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.SPUtils;
import com.alibaba.triver.point.GetTopAppPoint;
import com.alibaba.triver.preload.IDynamicPluginParam;
import com.alibaba.triver.utils.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AppResourcePreloadJob implements IPreloadJob<Object> {

    @Override
    @ThreadType(ExecutorType.NORMAL)
    public Object preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        try {
            // closeAppInfoPreload acts as a switch that makes the whole job do nothing.
            if (CommonUtils.closeAppInfoPreload()) {
                return null;
            }
            if (PreloadScheduler.PointType.PRELOAD_RESOURCE.equals(pointType)) {
                //预取资源
                if (data != null && shouldPreloadResource()) {
                    preloadTopAppResources(data);
                }
            } else if (PreloadScheduler.PointType.CLOSE_APP.equals(pointType)) {
                // At CLOSE_APP the "appIds" value must be a JSON object string such as
                // {"appA":[...]}, keyed by app id with plugin arrays as values.
                if (data.get("appIds") != null && shouldPreloadResource()) {
                    String appIds = data.get("appIds").toString();
                    if (!TextUtils.isEmpty(appIds)) {
                        preloadTopAppResources(JSON.parseObject(appIds));
                    }
                }
            }
        } catch (Throwable throwable) {
            RVLogger.e("AriverTriver", "preload resource: ", throwable);
        }
        return null;
    }

    @Override
    public Class<Object> getResultClazz() {
        return null;
    }

    @Override
    public String getJobName() {
        return "app-resource-preload";
    }

    /**
     * Changes the caller's map: each top app id is put with an empty JSONArray, replacing any
     * plugin list already given for that id. A null or empty top-app set adds nothing.
     */
    private void preloadTopAppResources(Map<String, Object> appMap) {
        GetTopAppPoint getTopAppPoint = ExtensionPoint.as(GetTopAppPoint.class).create();
        Set<String> topApp = getTopAppPoint.getTopApp();
        if (topApp == null || topApp.isEmpty()) {
            topApp = new HashSet<>();
        }
        for (String appId : topApp) {
            appMap.put(appId, new JSONArray());
        }
        // An empty map leaves nothing to check, so no task is queued.
        if (appMap.size() > 0) {
            final AppRequestParams requestParams = new AppRequestParams();
            requestParams.extRequest = new HashMap<>();
            // The cutoff is computed once, so every app in this run is compared against the same
            // time.
            final long threshold = getUpdateTimeThreshold();
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NORMAL).execute(new Runnable() {
                @Override
                public void run() {
                    // The delay bound is read on the worker thread and passed down to every
                    // network fetch in the chain.
                    int delayTime = CommonUtils.getDelayTimeSec();
                    checkAndUpdateApps(appMap, threshold, requestParams, delayTime);
                }
            });
        }
    }


    /**
     * Handles one app per call: it takes the first key, processes it, removes it and then
     * recurses, and it stops when the map is empty. On the local path the recursion runs
     * synchronously before this app's plugins are filtered, so later apps are checked first. On
     * the network path the next step starts from the update callback, which keeps the requests
     * sequential.
     */
    private void checkAndUpdateApps(final Map<String, Object> appMap, final long timeThreshold, final AppRequestParams requestParams, final int delayTime) {
        if (appMap.keySet().size() > 0) {
            final String appId = appMap.keySet().iterator().next();
            AppInfoDao appInfoDao = AppInfoStorage.getInstance().getAppInfo(appId, "*");
            // Stored info counts as fresh when its last request time is after the cutoff. For
            // example, with the default 86400 s window, info fetched 2 hours ago passes and info
            // fetched 30 hours ago is fetched again.
            if (appInfoDao != null && appInfoDao.lastRequestTimeStamp > timeThreshold) {
                checkPackage(appInfoDao.appInfo);
                AppInfoMonitor.trackAppInfoPreload(true, appId, null, null, "local");
                // The plugin list is read before the key is removed, because removing it would
                // lose the list.
                JSONArray plugins = (JSONArray) appMap.get(appId);
                appMap.remove(appId);
                checkAndUpdateApps(appMap, timeThreshold, requestParams, delayTime);
                filterPluginsToDownload(appInfoDao.appInfo, requestParams.startParams, plugins);
            } else {
                // Each network fetch first waits a random 0 to delayTime seconds, which spreads
                // the requests out and blocks this executor thread.
                sleepRandomDelay(delayTime);
                // mainRequest on the shared params object is overwritten for each app, while
                // extRequest stays the empty map created earlier.
                requestParams.mainRequest = new Pair<>(appId, "*");
                UpdateAppParam param = new UpdateAppParam(requestParams.mainRequest.first, requestParams.mainRequest.second);
                param.setForce(true);
                param.setUpdateMode(UpdateMode.ASYNC);
                param.setRequestApps(requestParams.extRequest);
                Bundle extras = new Bundle();
                extras.putBoolean("mtopDefault", true);
                param.setExtras(extras);
                IAppUpdater updater = AppUpdaterFactory.createUpdater(requestParams.mainRequest.first, new Bundle());
                if (updater != null) {
                    updater.updateApp(param, new UpdateAppCallback() {
                        @Override
                        public void onSuccess(List<AppModel> appModels) {
                            AppInfoMonitor.trackAppInfoPreload(true, appId, null, null, "network");
                            // Each returned model is checked in separate try blocks, so one
                            // failure does not stop the other models or the chain. The plugin list
                            // is still in the map here because it is removed only after the loop.
                            if (appModels != null) {
                                for (AppModel appModel : appModels) {

                                    try {
                                        checkPackage(appModel);
                                    } catch (Exception e) {
                                        RVLogger.e("AriverTriver", "checkPackage: ", e);
                                    }
                                    try {
                                        filterPluginsToDownload(appModel, requestParams.startParams, (JSONArray) appMap.get(appId));
                                    } catch (Exception exception) {
                                        RVLogger.w(Log.getStackTraceString(exception));
                                    }
                                }
                            }
                            // Removing the key before recursing is what moves the chain on;
                            // without it the same app would be fetched again.
                            appMap.remove(appId);
                            checkAndUpdateApps(appMap, timeThreshold, requestParams, delayTime);
                        }

                        @Override
                        public void onError(UpdateAppException e) {
                            // Failures are tracked and skipped, and the next app still runs.
                            AppInfoMonitor.trackAppInfoPreload(false, appId, e.getCode(), e.getMessage(), "network");
                            appMap.remove(appId);
                            checkAndUpdateApps(appMap, timeThreshold, requestParams, delayTime);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing when the app has no plugin list. Otherwise it collects the plugin ids the app
     * already declares and keeps a requested entry (with "pluginId" and "requireVersion") only if
     * that plugin is neither declared nor cached at that version. For example, requesting p1 and
     * p2, where p1 is declared and p2 is not cached, leaves only p2. The download call is made
     * even when the filtered list is empty.
     */
    private void filterPluginsToDownload(AppModel appModel, Bundle startParams, JSONArray plugins) {
        if (plugins == null) {
            return;
        }
        Set<String> appPlugins = new HashSet<>();
        if (appModel.getAppInfoModel().getPlugins() != null) {
            for (PluginModel pluginModel : appModel.getAppInfoModel().getPlugins()) {
                appPlugins.add(pluginModel.getAppId());
            }
        }
        JSONArray toDownLoad = new JSONArray();
        int size = plugins.size();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = plugins.getJSONObject(i);
            if (!appPlugins.contains(jsonObject.getString("pluginId")) && PluginInfoCenter.getCachedPluginModel(jsonObject.getString("pluginId"), jsonObject.getString("requireVersion")) == null) {
                toDownLoad.add(jsonObject);
            }
        }
        IDynamicPluginParam dynamicPluginParam = RVProxy.get(IDynamicPluginParam.class);
        downloadPlugins(appModel, startParams, toDownLoad, dynamicPluginParam.addParam());
    }

    /**
     * Requests plugin models for the list plus the dynamic parameters and saves each model's info.
     * A download is started only when the resource manager reports the models as not yet
     * available. A null model list skips all of this, and the download callbacks take no action.
     */
    public void downloadPlugins(final AppModel appModel, final Bundle startParams, final JSONArray plugins, final JSONObject dynamicPluginJsonObject) {
        final List<PluginModel> pluginModels = PluginInfoCenter.requestPluginModelsWithExtra(appModel, startParams, plugins, dynamicPluginJsonObject);
        if (pluginModels != null) {
            for (PluginModel p : pluginModels) {
                PluginInfoCenter.savePluginInfo(p);
            }
            RVPluginResourceManager pluginResourceManager = RVProxy.get(RVPluginResourceManager.class);
            if (!pluginResourceManager.isAvailable(pluginModels)) {
                pluginResourceManager.downloadPlugins(pluginModels, new PluginDownloadCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                    }

                    @Override
                    public void onSingleFailed(PluginModel plugin, int errorCode, String message) {
                    }
                });
            }
        }
    }

    private void checkPackage(AppModel appModel) {
    }

    /**
     * Returns a cutoff in milliseconds: now minus maxSyncSeconds from the "triver_common_config"
     * group. A missing, unparsable, zero or negative value falls back to 24 hours. For example,
     * "3600" gives now minus 3,600,000 ms.
     */
    private long getUpdateTimeThreshold() {
        long maxSyncSeconds = -1;
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
        if (configs != null && !configs.isEmpty()) {
            try {
                String m = configs.get("maxSyncSeconds");
                if (!TextUtils.isEmpty(m)) {
                    maxSyncSeconds = Long.parseLong(m);
                }
            } catch (Exception exception) {
                RVLogger.e("AriverTriver:AppInfoCenter", "updateLoadSeconds error", exception);
            }
        }
        if (maxSyncSeconds <= 0) {
            maxSyncSeconds = 24 * 60 * 60;
        }
        return System.currentTimeMillis() - maxSyncSeconds * 1000;
    }

    /**
     * Persisted throttle shared by all runs. It returns false if the last accepted run falls
     * within the configured check window; otherwise it records now and returns true. For example,
     * with a 600 s window and a run 5 minutes ago, it returns false. The timestamp is written
     * before any work starts, so a run that later fails still uses up the window.
     */
    private static Boolean shouldPreloadResource() {
        long lastCheckTime = SPUtils.readLong("lastResourcePreloadTimeStamp", -1);
        long preloadCheckTimeSec = CommonUtils.getAppInfoPreloadCheckTime();
        if (lastCheckTime != -1 && lastCheckTime >= System.currentTimeMillis() - preloadCheckTimeSec * 1000) {
            return false;
        }
        SPUtils.writeLong("lastResourcePreloadTimeStamp", System.currentTimeMillis());
        return true;
    }

    /**
     * Sleeps a uniformly random time from 0 up to delayMaxSeconds seconds; for example, 10 gives
     * just under 10,000 ms at most. An interrupt is only logged.
     */
    private void sleepRandomDelay(int delayMaxSeconds) {
        Random random = new Random();
        double delay = random.nextDouble() * delayMaxSeconds * 1000;
        try {
            Thread.sleep((long) delay);
        } catch (Exception exception) {
            RVLogger.e("AriverTriver", "delay error", exception);
        }
    }
}
