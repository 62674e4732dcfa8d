/*
 * Reports app-info and plugin loading outcomes to the monitoring proxy. It sends launch-stage
 * points for app-info requests and plugin signature checks. It also sends success or failure
 * alarms for plugin info, plugin info fallback, preload and simple app info. Each method builds a
 * payload from its arguments and sends it through the ITriverAppMonitorProxy that RVProxy returns
 * at call time, keeping nothing between calls. The launch and sign-check trackers catch and log
 * their own exceptions, while the alarm trackers let exceptions reach the caller.
 */
package com.alibaba.triver.appinfo.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.util.HashMap;

public class AppInfoMonitor {

    private static final String LOG_TAG = "AppInfoCenter";

    /**
     * 接口请求成功
     */
    public static void trackLaunchSuccess(String source, String versionType, String query,
                                          long startTime, long endTime, Bundle startParams) {
        try {
            // Duration comes from the caller's timestamps: a start of 1000 and an end of 1250 give
            // 250 ms.
            long costTime = endTime - startTime;
            // Status 1 marks success for the appInfo stage, and query is sent as the channelName
            // extra.
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(source).setVersion(versionType).setStage("appInfo").setStatus(1d)
                    .setStartParams(startParams)
                    .putExtra("channelName", query)
                    .putExtra("timeCost", costTime)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            RVLogger.d(LOG_TAG, source + " channel " + query + " request success cost " + costTime + "ms.");
        } catch (Exception e) {
            // Monitoring failures are only logged as warnings, so they do not propagate from this
            // call.
            RVLogger.w(LOG_TAG, e.toString());
        }
    }

    /**
     * 接口请求失败
     */
    public static void trackLaunchError(String source, String versionType, String query,
                                        long startTime, long endTime, String error_code, String error_msg, Bundle startParams) {
        try {
            long costTime = endTime - startTime;
            // Same stage as the success path, but with status 0 plus the error code and message.
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(source).setVersion(versionType).setStage("appInfo")
                    .setErrorCode(error_code).setErrorMsg(error_msg).setStatus(0d)
                    .setStartParams(startParams)
                    .putExtra("channelName", query)
                    .putExtra("timeCost", costTime)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            RVLogger.d(LOG_TAG, source + " channel " + query + " request error cost " + costTime + "ms.");
        } catch (Exception e) {
            // Logged at error level here, unlike the warning on the success path.
            RVLogger.e(LOG_TAG, e.toString());
        }
    }

    /**
     * 插件信息
     */
    public static void trackPluginInfo(String requireName, String requireVersion, App app, HashMap<String, String> error, PluginModel pluginModel, long timeCost, AppInfoStrategy strategy) {
        // This payload, with plugin id, version and basic app data from CommonUtils, is shared by
        // every alarm below.
        JSONObject uniqueInfo = new JSONObject();
        uniqueInfo.put("pluginId", requireName);
        uniqueInfo.put("pluginVersion", requireVersion);
        uniqueInfo.putAll(CommonUtils.getBasicAppMonitorData(app));

        // The DynamicPluginInfo alarm is sent only for a positive timeCost. A null pluginModel
        // then reports failure with error's errorCode and errorMsg, so error must be non-null in
        // that case.
        if (timeCost > 0) {
            uniqueInfo.put("timeCost", timeCost);
            if (pluginModel == null) {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "DynamicPluginInfo", error.get("errorCode"), error.get("errorMsg"), uniqueInfo.toString());
            } else {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "DynamicPluginInfo", null, null, uniqueInfo.toString());
            }
        }

        // NONE is reported as DynamicPluginInfoCache success and SYNC_LOAD as failure; any other
        // strategy sends no cache alarm.
        if (strategy == AppInfoStrategy.NONE) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "DynamicPluginInfoCache", null, null, uniqueInfo.toString());
        } else if (strategy == AppInfoStrategy.SYNC_LOAD) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "DynamicPluginInfoCache", null, null, uniqueInfo.toString());
        }
    }

    /**
     * 兜底插件信息
     */
    public static void trackPluginInfoBackUp(boolean success, String requireName, String requireVersion, String mainAppId, String errCode, String errMsg) {
        // The error code and message are sent only when success is false.
        JSONObject info = new JSONObject();
        info.put("pluginId", requireName);
        info.put("pluginVersion", requireVersion);
        info.put("mainAppId", mainAppId);
        if (success) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "DynamicPluginInfoBackUp", null, null, info.toString());
        } else {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "DynamicPluginInfoBackUp", errCode, errMsg, info.toString());
        }
    }

    /**
     * 插件验签成功
     */
    public static void trackPluginSignCheckSuccess(String source, String id, long startTime) {
        try {
            // The end time is taken now, so the cost covers everything from startTime up to this
            // call.
            long costTime = System.currentTimeMillis() - startTime;
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(source).setStage("pluginSignCheck").setStatus(1d)
                    .putExtra("timeCost", costTime)
                    .putExtra("pluginId", id)
                    .create();
            // Sent through trackStat under DynamicPlugin rather than committed as a launch point.
            RVProxy.get(ITriverAppMonitorProxy.class).trackStat("DynamicPlugin", pointer);
            RVLogger.d(LOG_TAG, source + " require plugin " + id + " sign check success. cost " + costTime + "ms.");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }
    }

    /**
     * 插件验签异常
     */
    public static void trackPluginSignCheckError(String source, String id, long startTime, String error_code, String error_msg) {
        try {
            long costTime = System.currentTimeMillis() - startTime;
            // Failure variant of the sign check, with status 0 and the error code and message
            // attached.
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(source).setStage("pluginSignCheck")
                    .setErrorCode(error_code).setErrorMsg(error_msg).setStatus(0d)
                    .putExtra("timeCost", costTime)
                    .putExtra("pluginId", id)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).trackStat("DynamicPlugin", pointer);
            RVLogger.d(LOG_TAG, source + " require plugin " + id + " sign check error. cost " + costTime + "ms.");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }
    }

    /**
     * 预加载
     */
    public static void trackAppInfoPreload(boolean success, String miniAppId, String errCode, String errMsg, String strategy) {
        // The strategy is recorded exactly as the caller passes it, under appInfoStrategy.
        JSONObject info = new JSONObject();
        info.put("miniAppId", miniAppId);
        info.put("appInfoStrategy", strategy);
        if (success) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "AppInfoPreload", null, null, info.toString());
        } else {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "AppInfoPreload", errCode, errMsg, info.toString());
        }
    }

    /**
     * success is a boxed Boolean that is unboxed in the if, so it must not be null. templateId is
     * added only when it is non-empty.
     */
    public static void trackSimpleAppInfo(Boolean success, String miniAppId, String url, String templateId, String errCode, String errMsg) {
        JSONObject info = new JSONObject();
        info.put("miniAppId", miniAppId);
        info.put("miniAppUrl", url);
        if (!TextUtils.isEmpty(templateId)) {
            info.put("templateId", templateId);
        }
        if (success) {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "SimpleAppInfo", null, null, info.toString());
        } else {
            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "SimpleAppInfo", errCode, errMsg, info.toString());
        }
    }

}
