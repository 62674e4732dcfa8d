/*
 * Reports mini-app monitoring events to AppMonitor as alarms, counters and stat records. Most
 * commit methods build a dimensions JSON with one of the private builders and a measures JSON,
 * often from buildPerfObject, then pass both to the four-argument trackStat, which declares the
 * point's schema and commits the values. buildFullDimensions and buildLaunchDimensions also read
 * global state (TROrangeController.bucketId, Triver.currentAppxModel and the page returned by
 * AppLifecycleExtension.getCurrentPage), so the same pointer can give different dimensions
 * depending on what is in front when the call runs. Each public method wraps its body in try/catch
 * and only logs or prints what it catches.
 */
package com.alibaba.triver.inside.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.Dimension;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.alibaba.triver.Triver;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Set;

/**
 * Serves both the TRVMonitor and the ITriverAppMonitorProxy contracts. It has no instance fields,
 * so apart from its arguments it reads only static or global values.
 */
public class TriverAppMonitorProxyImpl implements TRVMonitor, ITriverAppMonitorProxy {
    private static final String TAG = "TriverAppMonitorProxy";

    @Override
    public void trackAlarm(boolean success, String module, String monitorPoint, String errorCode, String errorMsg, String triverArgs) {
        try {
            if (success) {
                AppMonitor.Alarm.commitSuccess(module, monitorPoint, triverArgs);
            } else {
                AppMonitor.Alarm.commitFail(module, monitorPoint, triverArgs, errorCode, errorMsg);
            }

            if (CommonUtils.isApkDebug()) {
                RVLogger.d("TRMonitor", "AppMonitor.trackAlarm ----module:" + module + ", success: " + success + ", monitorPoint:" + monitorPoint + ", errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",args:" + triverArgs);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
    }

    @Override
    public void trackStat(String module, String monitorPoint, JSONObject dimensions, JSONObject measures) {
        try {
            // At least one dimension is required, and a call without one returns silently. An
            // empty measures object is accepted: commitTriverComponent relies on this and
            // registers a point with dimensions only.
            if (dimensions == null || dimensions.size() < 1 || measures == null) {
                return;
            }
            DimensionSet dimensionSet = DimensionSet.create();
            DimensionValueSet dimensionValueSet = DimensionValueSet.create();
            Set<String> dimensionsKey = dimensions.keySet();
            // Each key becomes both a declared Dimension and a string value read through
            // getString. Keys put with a null value, such as pluginId or bizType from the
            // builders, are still declared, but their value is null.
            for (String key : dimensionsKey) {
                dimensionSet.addDimension(new Dimension(key));
                dimensionValueSet.setValue(key, dimensions.getString(key));
            }
            MeasureSet measureSet = MeasureSet.create();
            MeasureValueSet measureValueSet = MeasureValueSet.create();
            Set<String> measuresKey = measures.keySet();
            // Every measure is read as a double through getDoubleValue. For example, the 1 and 0
            // of successCount and failedCount are sent as 1.0 and 0.0.
            for (String key : measuresKey) {
                measureSet.addMeasure(new Measure(key));
                measureValueSet.setValue(key, measures.getDoubleValue(key));
            }

            //使用实例内部模块点生成counter key  - 不同模块，同一模块点 - counter key是不一样
            String counterKey = module + monitorPoint ;

            // Registration comes before the commit on every call, using the schema built from this
            // call's keys. A point's dimension and measure set therefore follows whatever keys the
            // caller supplied this time.
            AppMonitor.register(module, monitorPoint, measureSet, dimensionSet,true);
            AppMonitor.Stat.commit(module, monitorPoint, dimensionValueSet, measureValueSet);

            RVLogger.d("TRMonitor", "AppMonitor.trackStat---- module:" + module + ", monitorPoint:" + monitorPoint + ", dim:" + dimensions.toString() + ",measure:" + measures.toString());
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
    }

    @Override
    public void trackStat(String monitorPoint, TriverLaunchPointer pointer) {
        try {
            JSONObject dimension = buildFullDimensions(pointer, null, null, null);
            if (pointer.extra != null && pointer.extra.containsKey("pluginId")) {
                dimension.put("pluginId", pointer.extra.get("pluginId").toString());
            } else {
                dimension.put("pluginId", null);
            }
            trackStat("Triver", monitorPoint, dimension, buildPerfObject(pointer, 0));
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void trackCounter(String module, String monitorPoint, int count, String triverArgs) {
        try {
            // The count goes last. triverArgs is the free-form argument string, as in trackAlarm.
            AppMonitor.Counter.commit(module, monitorPoint, triverArgs, count);
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
    }

    @Override
    public void commitTriverLaunch(TriverLaunchPointer pointer) {
        try {
            // Sends point Launch with the full dimensions and perf measures. costTime and timeCost
            // are 0 unless pointer.extra holds a timeCost.
            trackStat("Triver", "Launch", buildFullDimensions(pointer, null, null, null), buildPerfObject(pointer, 0));
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverLaunch(TriverLaunchPointer pointer, String shopUrl) {
        try {
            JSONObject dimension = buildFullDimensions(pointer, null, null, shopUrl);
            // The tab key derived from shopUrl replaces whatever tabKey buildFullDimensions set,
            // which may be the current app's key or null.
            String tabKey = TRiverUrlUtils.getShopTabKey(shopUrl);
            dimension.put("tabKey", tabKey);
            trackStat("Triver", "Launch", dimension, buildPerfObject(pointer, 0));
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverPageLaunch(TriverLaunchPointer pointer) {
        try {
            JSONObject dimension = buildFullDimensions(pointer, null, null, null);
            // If pointer.extra is null, the first get throws. That exception is logged here, and
            // the stat is still sent without pluginId or pluginVersion keys.
            try {
                dimension.put("pluginId", pointer.extra.get("pluginId"));
                dimension.put("pluginVersion", pointer.extra.get("pluginVersion"));
            } catch (Exception e) {
                Log.e(TAG, "commitTriverJSAPI getPluginId error", e);
            }
            trackStat("Triver", "PageLaunch", dimension, buildPerfObject(pointer, 0));
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverJSAPI(TriverLaunchPointer pointer, String apiName, Double isSuccess, String errorInfo) {
        try {
            // Uses the lighter launch dimensions. They have no bucketId, tabKey, processModel,
            // openModel, stage or url, and their channel comes from the extra key "channel".
            JSONObject dimensions = buildLaunchDimensions(pointer);
            dimensions.put("apiName", apiName);
            // The Double isSuccess is stored as the "error" dimension and sent as its string form
            // through getString in trackStat.
            dimensions.put("error", isSuccess);
            dimensions.put("errorMessage", errorInfo);
            try {
                dimensions.put("pluginId", pointer.extra.get("pluginId"));
                dimensions.put("pluginVersion", pointer.extra.get("pluginVersion"));
            } catch (Exception e) {
                Log.e(TAG, "commitTriverJSAPI getPluginId error", e);
            }
            JSONObject measures = new JSONObject();
            // The only measure is pointer.status, with no timing or memory values.
            measures.put("status", pointer.status);
            trackStat("Triver", "API", dimensions, measures);
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverPerf(TriverLaunchPointer pointer) {
        try {
            // Same output as commitTriverLaunch(pointer): point Launch, with the cost taken from
            // extra timeCost or 0.
            trackStat("Triver", "Launch", buildFullDimensions(pointer, null, null, null), buildPerfObject(pointer, 0));
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverPerf(TriverLaunchPointer pointer, double costTime) {
        try {
            // costTime is used only when pointer.extra has no timeCost entry, because
            // buildPerfObject lets that entry win.
            trackStat("Triver", "Launch", buildFullDimensions(pointer, null, null, null), buildPerfObject(pointer, costTime));
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverResourceCache(AppModel appModel, String filePath, String reason, boolean fromWuaThread, boolean fromZCache, boolean result) {
        try {
            // A null appModel gives an empty object. The keys added below still make the
            // dimensions non-empty, so trackStat does not drop the record.
            JSONObject dimensions = buildAppDimensions(appModel);
            dimensions.put("zCacheKey", filePath);
            dimensions.put("zCacheInfo", reason);
            dimensions.put("isPlugin", fromWuaThread);
            if (fromZCache) {
                dimensions.put("source", "zCache");
            } else {
                dimensions.put("source", "http");
            }
            JSONObject measures = new JSONObject();
            // Exactly one of the two counts is 1, so summing each measure over records gives the
            // success and failure totals.
            if (result) {
                measures.put("successCount", 1);
                measures.put("failedCount", 0);
            } else {
                measures.put("successCount", 0);
                measures.put("failedCount", 1);
            }
            trackStat("Triver", "ResourceCache", dimensions, measures);
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverPluginResourceCache(PluginModel pluginModel, String filePath, String reason, boolean fromWuaThread, boolean fromZCache, boolean result) {
        try {
            // Plugin dimensions carry only id and versions. Unlike buildAppDimensions, they have
            // no templateId or needPermission key.
            JSONObject dimensions = buildPluginDimensions(pluginModel);
            dimensions.put("zCacheKey", filePath);
            dimensions.put("zCacheInfo", reason);
            dimensions.put("isPlugin", fromWuaThread);
            if (fromZCache) {
                dimensions.put("source", "zCache");
            } else {
                dimensions.put("source", "http");
            }
            JSONObject measures = new JSONObject();
            if (result) {
                measures.put("successCount", 1);
                measures.put("failedCount", 0);
            } else {
                measures.put("successCount", 0);
                measures.put("failedCount", 1);
            }
            trackStat("Triver", "ResourceCache", dimensions, measures);
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverDownLoadResource(AppModel appModel, String apiInterface, String reason, boolean checkZCache, boolean needRefresh, boolean result) {
        try {
            // Uses the same key layout as ResourceCache, under point "Resource".
            JSONObject dimensions = buildAppDimensions(appModel);
            dimensions.put("zCacheKey", apiInterface);
            dimensions.put("zCacheInfo", reason);
            dimensions.put("isPlugin", checkZCache);
            if (needRefresh) {
                dimensions.put("source", "zCache");
            } else {
                dimensions.put("source", "http");
            }
            JSONObject measures = new JSONObject();
            if (result) {
                measures.put("successCount", 1);
                measures.put("failedCount", 0);
            } else {
                measures.put("successCount", 0);
                measures.put("failedCount", 1);
            }
            trackStat("Triver", "Resource", dimensions, measures);
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverComponent(TriverLaunchPointer pointer, String componentName, String componentJson) {
        try {
            JSONObject dimensions = buildLaunchDimensions(pointer);
            dimensions.put("componentName", componentName);
            dimensions.put("componentInfo", componentJson);
            // An empty measures object passes trackStat's null check, so this registers the point
            // with dimensions only.
            JSONObject measures = new JSONObject();
            trackStat("Triver", "Component", dimensions, measures);
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTriverShopPerf(TriverLaunchPointer pointer, String tabKey, String shopRenderType, String shopUrl, double time) {
        try {
            // tabKey and shopRenderType are passed in, but the builder may replace tabKey with the
            // current app's key. The two puts below restore the caller's values.
            JSONObject dimensions = buildFullDimensions(pointer, tabKey, shopRenderType, shopUrl);
            dimensions.put("tabKey", tabKey);
            dimensions.put("renderType", shopRenderType);

            // Starts from the standard perf measures and adds the shop render time alongside
            // costTime and timeCost.
            JSONObject measures = buildPerfObject(pointer, 0);
            measures.put("shopPageRenderTime", time);
            trackStat("Triver", "ShopPerformance", dimensions, measures);
        } catch (Throwable e) {
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public void commitTRiverPreloadPerf(TriverLaunchPointer pointer, String appId, boolean isPreLoadHit, long preLoadStartTime, int preLoadCostTime) {
        try {
            JSONObject dimensions = buildFullDimensions(pointer, null, null, null);
            dimensions.put("preloadType", appId);
            dimensions.put("errorCode", preLoadCostTime);
            // preLoadStartTime, a long, is widened to the double launchTime. An extra timeCost
            // still replaces it.
            JSONObject measures = buildPerfObject(pointer, preLoadStartTime);
            // Hit is encoded as 1 and miss as 0, so averaging this measure gives a hit rate.
            measures.put("preloadResult", isPreLoadHit ? 1 : 0);
            trackStat("Triver", "PreloadResult", dimensions, measures);
        } catch (Exception e) {
            // Unlike the other methods, this one catches only Exception and prints the stack trace
            // instead of logging through RVLogger.
            e.printStackTrace();
        }
    }

    /**
     * status, costTime and timeCost always appear, and costTime equals timeCost. If pointer.extra
     * has timeCost "125", both measures are 125.0 whatever launchTime was. If the entry is "abc",
     * both are 0. With no entry, both equal launchTime.
     */
    private JSONObject buildPerfObject(TriverLaunchPointer pointer, double launchTime) {
        JSONObject measures = new JSONObject();
        measures.put("status", pointer.status);
        if (pointer.extra != null && pointer.extra.get("timeCost") != null) {
            double cost;
            try {
                // A parse failure yields 0, not the caller's launchTime, because cost replaces
                // launchTime in either case.
                cost = Double.parseDouble(pointer.extra.get("timeCost").toString());
            } catch (Exception e) {
                cost = 0;
            }
            launchTime = cost;
        }
        measures.put("status", pointer.status);
        measures.put("costTime", launchTime);
        measures.put("timeCost", launchTime);
        addMemoryInfo(pointer, measures);
        return measures;
    }

    /**
     * Copies only the memory keys that are present, so a pointer without them adds no memory
     * measures. A null measures argument is ignored.
     */
    private void addMemoryInfo(TriverLaunchPointer pointer, JSONObject measures) {
        if (measures == null) {
            return;
        }
        if (pointer.extra != null) {
            if (pointer.extra.containsKey("startMemory")) {
                measures.put("startMemory", pointer.extra.get("startMemory"));
            }
            if (pointer.extra.containsKey("highMemory")) {
                measures.put("highMemory", pointer.extra.get("highMemory"));
            }
        }
    }

    /**
     * Fills defaults from pointer, pointer.extra and globals first, then overwrites some of them
     * from the current page's app. The builder therefore always emits the same core keys, with
     * nulls or fallbacks where data is missing.
     */
    private JSONObject buildFullDimensions(TriverLaunchPointer pointer, String tabKeyIndexs, String shopRenderType, String shopUrl) {
        JSONObject dimension = new JSONObject();
        dimension.put("miniAppId", pointer.appId);
        dimension.put("bucketId", TROrangeController.bucketId);
        dimension.put("miniAppPage", pointer.page);
        dimension.put("errorCode", pointer.errorCode);
        dimension.put("errorMsg", pointer.errorMsg);
        dimension.put("isFirstPage", pointer.isFirstPage);
        // These start as null so the keys always exist. They are overwritten only when the current
        // app's extendInfos has both bizType and subBizType.
        dimension.put("bizType", null);
        dimension.put("subBizType", null);
        // This is only the initial value. A current app later replaces it with
        // TRiverUrlUtils.getShopTabKey(currentApp).
        dimension.put("tabKey", tabKeyIndexs);
        if (pointer.extra != null && pointer.extra.containsKey("abTestTag")) {
            dimension.put("abTestTag", pointer.extra.get("abTestTag"));
        }
        if (pointer.extra != null && pointer.extra.containsKey("processModel")) {
            dimension.put("processModel", pointer.extra.get("processModel").toString());
        } else {
            // A missing processModel or openModel falls back to a fixed default string instead of
            // being left null.
            dimension.put("processModel", "subProcessPreloadMiss");
        }
        if (!TextUtils.isEmpty(shopUrl) && TRiverUrlUtils.isShop(shopUrl)) {
            final String shopVersion;
            // indexOf > 0 requires the v2 index path to appear after the first character. A shop
            // URL such as ".../pages/index_v2/index_v2?x" gives "4.0", and any other shop URL
            // gives "3.0". Non-shop or empty URLs get no shopVersion key.
            if (shopUrl.indexOf("pages/index_v2/index_v2") > 0) {
                shopVersion = "4.0";
            } else {
                shopVersion = "3.0";
            }
            dimension.put("shopVersion", shopVersion);
        }
        if (pointer.extra != null && pointer.extra.containsKey("openModel")) {
            dimension.put("openModel", pointer.extra.get("openModel").toString());
        } else {
            dimension.put("openModel", "normal_link");
        }

        // Triver.currentAppxModel is static, so the appx version reflects whatever was last stored
        // there, not something tied to pointer.
        if (Triver.currentAppxModel != null) {
            dimension.put("appxVersion", Triver.currentAppxModel.getAppVersion());
        } else {
            dimension.put("appxVersion", null);
        }
        dimension.put("miniSdkVersion", "1.0.12.37-bc-10");

        if (pointer.extra != null && pointer.extra.containsKey("monitorTime")) {
            dimension.put("monitorTime", pointer.extra.get("monitorTime"));
        } else {
            // monitorTime defaults to 0.0 when extra lacks it.
            dimension.put("monitorTime", 0.0);
        }

        if (pointer.extra != null && pointer.extra.containsKey("currentStage")) {
            dimension.put("currentStage", pointer.extra.get("currentStage"));
        } else {
            dimension.put("currentStage", null);
        }
        if (pointer.extra != null && pointer.extra.containsKey("channelName")) {
            dimension.put("channelName", pointer.extra.get("channelName"));
        } else {
            dimension.put("channelName", null);
        }
        dimension.put("newStage", pointer.newStage);

        // Sets needPermission to 0 so the key exists even without a current app. It is overwritten
        // at the second call below when an AppModel is available.
        addPermissionInfo(dimension, null);

        // Values on the pointer take priority. The AppModel read below only fills those that are
        // null or empty, checked with TextUtils.isEmpty.
        String deployVersion = pointer.version, developVersion = pointer.developerVersion;
        String templateId = pointer.templateId, templateVersion = pointer.templateVersion;
        // The page comes from AppLifecycleExtension at call time. Its app is not compared with
        // pointer.appId, so these fallbacks describe whichever app is current.
        final Page currentPage = AppLifecycleExtension.getCurrentPage();
        if (currentPage != null) {
            App currentApp = currentPage.getApp();
            if (currentApp != null) {
                String tabKey = TRiverUrlUtils.getShopTabKey(currentApp);
                dimension.put("tabKey", tabKey);
            }
            if (currentApp != null && currentApp.getSceneParams() != null) {
                AppModel appModel = (AppModel) currentApp.getSceneParams().get("appInfo");
                // bizType is copied only when both keys exist. Each is read as an Integer and
                // converted to its decimal string, for example 3 becomes "3".
                if (null != appModel && null != appModel.getExtendInfos() && appModel.getExtendInfos().containsKey("bizType") && appModel.getExtendInfos().containsKey("subBizType")) {
                    dimension.put("bizType", appModel.getExtendInfos().getInteger("bizType").toString());
                    dimension.put("subBizType", appModel.getExtendInfos().getInteger("subBizType").toString());
                }
                Bundle bundle = currentApp.getStartParams();
                // Only the presence of enableSkia in the start params is checked, and its value is
                // ignored.
                if (bundle != null && bundle.containsKey("enableSkia")) {
                    dimension.put("enableSkia", "1");
                } else {
                    dimension.put("enableSkia", "0");
                }
                // needPermission becomes 1 only if this AppModel has a permission model. A missing
                // appInfo gives 0 again.
                addPermissionInfo(dimension, appModel);
                if (null != appModel && TextUtils.isEmpty(deployVersion)) {
                    deployVersion = appModel.getAppVersion();
                }
                if (null != appModel && TextUtils.isEmpty(developVersion) && appModel.getAppInfoModel() != null) {
                    developVersion = appModel.getAppInfoModel().getDeveloperVersion();
                }
                if (null != appModel && TextUtils.isEmpty(templateId) && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
                if (null != appModel && TextUtils.isEmpty(templateVersion) && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateVersion = appModel.getAppInfoModel().getTemplateConfig().getTemplateVersion();
                }
            }
        }
        dimension.put("deployVersion", deployVersion);
        dimension.put("developVersion", developVersion);
        dimension.put("templateId", templateId);
        dimension.put("templateVersion", templateVersion);
        // stage, renderType and url are set last, so they always reflect the pointer and arguments
        // rather than the current page.
        dimension.put("stage", pointer.stage);
        dimension.put("renderType", shopRenderType);
        dimension.put("url", shopUrl);
        return dimension;
    }

    /**
     * Lighter variant of buildFullDimensions, used by API and Component events. It fills bizType
     * and subBizType independently of each other, reading them as strings. It reads the channel
     * from extra key "channel" and adds no bucket, tab, shop, process, open-model, Skia, stage or
     * url keys.
     */
    private JSONObject buildLaunchDimensions(TriverLaunchPointer pointer) {
        JSONObject dimension = new JSONObject();
        dimension.put("miniAppId", pointer.appId);
        dimension.put("miniAppPage", pointer.page);
        dimension.put("errorCode", pointer.errorCode);
        dimension.put("errorMsg", pointer.errorMsg);
        dimension.put("isFirstPage", pointer.isFirstPage);
        dimension.put("bizType", null);
        dimension.put("subBizType", null);
        if (Triver.currentAppxModel != null) {
            dimension.put("appxVersion", Triver.currentAppxModel.getAppVersion());
        } else {
            dimension.put("appxVersion", null);
        }
        dimension.put("miniSdkVersion", "1.0.12.37-bc-10");
        if (pointer.extra != null && pointer.extra.containsKey("monitorTime")) {
            dimension.put("monitorTime", pointer.extra.get("monitorTime"));
        } else {
            dimension.put("monitorTime", 0.0);
        }

        if (pointer.extra != null && pointer.extra.containsKey("currentStage")) {
            dimension.put("currentStage", pointer.extra.get("currentStage"));
        } else {
            dimension.put("currentStage", null);
        }

        if (pointer.extra != null && pointer.extra.containsKey("channel")) {
            dimension.put("channel", pointer.extra.get("channel"));
        } else {
            dimension.put("channel", null);
        }
        dimension.put("newStage", pointer.newStage);

        addPermissionInfo(dimension, null);

        String deployVersion = pointer.version, developVersion = pointer.developerVersion;
        String templateId = pointer.templateId, templateVersion = pointer.templateVersion;
        final Page currentPage = AppLifecycleExtension.getCurrentPage();
        if (currentPage != null) {
            App currentApp = currentPage.getApp();

            if (currentApp != null && currentApp.getSceneParams() != null) {
                AppModel appModel = (AppModel) currentApp.getSceneParams().get("appInfo");
                if (null != appModel && null != appModel.getExtendInfos()) {
                    // getString is used here, so each of bizType and subBizType is copied whenever
                    // it is non-null, without requiring the other.
                    String bizType = appModel.getExtendInfos().getString("bizType");
                    String subBizType = appModel.getExtendInfos().getString("subBizType");
                    if (bizType != null) {
                        dimension.put("bizType", bizType);
                    }
                    if (subBizType != null) {
                        dimension.put("subBizType", subBizType);
                    }
                }
                // This replaces the needPermission value set before the page lookup, using the
                // scene's AppModel.
                addPermissionInfo(dimension, appModel);
                if (null != appModel && TextUtils.isEmpty(deployVersion)) {
                    deployVersion = appModel.getAppVersion();
                }
                if (null != appModel && TextUtils.isEmpty(developVersion) && appModel.getAppInfoModel() != null) {
                    developVersion = appModel.getAppInfoModel().getDeveloperVersion();
                }
                if (null != appModel && TextUtils.isEmpty(templateId) && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
                if (null != appModel && TextUtils.isEmpty(templateVersion) && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateVersion = appModel.getAppInfoModel().getTemplateConfig().getTemplateVersion();
                }
            }
        }
        dimension.put("deployVersion", deployVersion);
        dimension.put("developVersion", developVersion);
        dimension.put("templateId", templateId);
        dimension.put("templateVersion", templateVersion);
        return dimension;
    }

    /**
     * Always writes needPermission: 1 only when appModel and its permission model are both
     * non-null, otherwise 0.
     */
    private void addPermissionInfo(JSONObject dimension, AppModel appModel) {
        if (appModel != null && appModel.getPermissionModel() != null) {
            dimension.put("needPermission", 1);
        } else {
            dimension.put("needPermission", 0);
        }
    }

    /**
     * Reads id and versions from the AppInfoModel. templateId is added only when a template config
     * exists, and needPermission is always added.
     */
    private JSONObject buildAppDimensions(AppModel appModel) {
        if (appModel == null) {
            return new JSONObject();
        }

        JSONObject dimension = new JSONObject();
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        dimension.put("miniAppId", appInfoModel.getAppId());
        dimension.put("deployVersion", appInfoModel.getVersion());
        dimension.put("developVersion", appInfoModel.getDeveloperVersion());
        if (appInfoModel.getTemplateConfig() != null) {
            dimension.put("templateId", appInfoModel.getTemplateConfig().getTemplateId());
        }
        addPermissionInfo(dimension, appModel);
        return dimension;
    }

    /**
     * Returns an empty object for a null plugin, so trackStat then relies on the keys the caller
     * adds.
     */
    private JSONObject buildPluginDimensions(PluginModel pluginModel) {
        if (pluginModel == null) {
            return new JSONObject();
        }

        JSONObject dimension = new JSONObject();
        dimension.put("miniAppId", pluginModel.getAppId());
        dimension.put("deployVersion", pluginModel.getVersion());
        dimension.put("developVersion", pluginModel.getDeveloperVersion());
        return dimension;
    }

    //报警详情埋点
    @Override
    public void commitMajorAPIAlarm(boolean isSuccess, App app, String reqAPI,String errorCode, String errorMsg, JSONObject req_raw_data) {
        try {
            String moudle = "Triver";
            String monitorPoint = "APIMajor";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apiName", reqAPI);
            // timeStep is wall-clock time in milliseconds at the moment the alarm is built.
            jsonObject.put("timeStep", System.currentTimeMillis());
            // Without an app, only apiName, timeStep and req_raw_data go into the argument. Each
            // nested model is checked for null before it is read.
            if(app != null) {
                jsonObject.put("miniAppId", app.getAppId());
                AppModel appModel = app.getData(AppModel.class);
                if (appModel != null) {
                    AppInfoModel appInfoModel = appModel.getAppInfoModel();
                    if (appInfoModel != null) {
                        jsonObject.put("miniAppKey", appInfoModel.getAppKey());
                        jsonObject.put("deployVersion", appInfoModel.getVersion());
                        jsonObject.put("developVersion", appInfoModel.getDeveloperVersion());
                        TemplateConfigModel templateConfigModel = appInfoModel.getTemplateConfig();
                        if (templateConfigModel != null) {
                            jsonObject.put("templateId", templateConfigModel.getTemplateId());
                        }
                    }
                }
            }
            // The raw request is nested as a JSON object, so it is serialized inside the argument
            // string.
            jsonObject.put("req_raw_data", req_raw_data);
            if (isSuccess) {
                AppMonitor.Alarm.commitSuccess(moudle, monitorPoint, jsonObject.toJSONString());
            } else {
                AppMonitor.Alarm.commitFail(moudle, monitorPoint, jsonObject.toJSONString(), errorCode, errorMsg);
            }

            if (CommonUtils.isApkDebug()) {
                // The debug log shows req_raw_data rather than the full argument JSON, and prints
                // no success flag.
                RVLogger.d("TRMonitor", "AppMonitor.trackAlarm ----module:" + moudle + ", monitorPoint:" + monitorPoint + ", errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",args:" + req_raw_data);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
    }
}
