/*
 * Collects a mini app's launch and page-load timing and reports it to monitoring proxies. Launch
 * data can sit in two places: a LaunchMonitorData attached to the App, and a Parcelable copy in
 * the scene-params Bundle under KEY_APP_MAIN_MONITOR_DATA; getMergedMonitorData folds the App copy
 * into the Bundle copy. commitMonitorInSub and commitMonitorInMain both end in commitMonitor. It
 * treats an unfinished launch as a white screen or a user cancel by comparing elapsed time with
 * TROrangeController.whiteScreenTime(), then builds a TriverLaunchPointer and sends launch, perf
 * and alarm reports. A finish flag in scene params stops a launch from being reported twice, and
 * page reports take a parallel path.
 */
package com.alibaba.triver.kit.api.appmonitor;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.point.FirstScreenLoadedPoint;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.trace.TriverRemoteLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LaunchMonitorUtils {

    /**
     * Bundle key for the main-side launch data, stored as a Parcelable in scene params and read by
     * getMergedMonitorData, getMainMonitorData and commitMonitorInMain.
     */
    public static final String KEY_APP_MAIN_MONITOR_DATA = "appMainMonitorData";
    /**
     * Scene-params flag that is set once a report has been sent and checked before sending;
     * because both entry points and the page path share it, the first report blocks the others.
     */
    public static final String KEY_APP_MONITOR_DATA_REPORT_FINISH = "monitorDataReportFinish";
    private static final String TAG = "LaunchMonitor";

    /**
     * The first-screen extension point fires before the finish flag is checked, so its listeners
     * run on every call, even after a report. When there is no merged data, the method returns
     * without setting the flag, so a later call can still report.
     */
    public static void commitMonitorInSub(App app){
        if (app == null){
            return;
        }
        Bundle sceneParams = app.getSceneParams();
        if (sceneParams == null){
            return;
        }
        FirstScreenLoadedPoint firstScreenLoadedPoint = ExtensionPoint.as(FirstScreenLoadedPoint.class).node(app).create();
        firstScreenLoadedPoint.onScreenAppLoaded(app);
        if (sceneParams.getBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, false)){
            return;
        }
        String appId = app.getAppId();
        String templateId = null;
        AppModel appModel = (AppModel) app.getData(AppModel.class);
        // The template id comes from the app's template config; a shop app with none gets the
        // fixed fallback id on the next lines.
        if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null){
            templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
        }
        if (TextUtils.isEmpty(templateId) && TRiverUrlUtils.isShop(app)){
            templateId =  "3000000002110464";
        }
        LaunchMonitorData mergedLaunchMonitorData = getMergedMonitorData(app);
        if (mergedLaunchMonitorData == null){
            return;
        }
        // Any failure inside commitMonitor is logged and swallowed, and the flag below is still
        // set, so data that fails to report is not retried.
        try {
            commitMonitor(appId, app, templateId, mergedLaunchMonitorData, app.getStartParams(), sceneParams);
        }catch (Exception e){
            RVLogger.e(TAG, "commitMonitor error", e);
        }
        sceneParams.putBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, true);
    }

    /**
     * Without an App there is no template config, so templateId can only be the shop fallback,
     * based on startParams. Only the Bundle copy is reported, with no merge. Unlike the sub path,
     * an exception from commitMonitor propagates and the finish flag stays unset.
     */
    public static void commitMonitorInMain(String appId, Bundle sceneParams, Bundle startParams){
        if (sceneParams == null){
            return;
        }
        if (sceneParams.getBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, false)){
            return;
        }
        String templateId = null;
        if (TextUtils.isEmpty(templateId) && TRiverUrlUtils.isShop(startParams)){
            templateId =  "3000000002110464";
        }
        LaunchMonitorData launchMonitorData = sceneParams.getParcelable(LaunchMonitorUtils.KEY_APP_MAIN_MONITOR_DATA);
        if (launchMonitorData == null) {
            return;
        }

        commitMonitor(appId, null, templateId, launchMonitorData, startParams, sceneParams);
        sceneParams.putBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, true);
    }

    /**
     * Returns the milliseconds elapsed since the "appStart" point, not the start itself. It
     * returns 0 when the point is missing, cannot be parsed, or is not positive. Example: appStart
     * 1000 and now 4000 gives 3000.
     */
    private static long getStartTime(LaunchMonitorData launchMonitorData){
        long appStart = -1;
        try {
            appStart = Long.parseLong(launchMonitorData.get("appStart"));
        }catch (Exception e){
            Log.e(TAG, "commitMonitorInSub error",e);
            return 0;
        }
        if (appStart > 0){
            return System.currentTimeMillis() - appStart;
        }else {
            return 0;
        }
    }

    /**
     * Key of a Serializable HashMap from stage name to Long timestamp; commitMonitor reads it from
     * the start params it is given.
     */
    public static final String CUSTOM_MONITOR_KEY = "triverOpenAppCustomLaunchInfoKey";

    /**
     * Adds any missing end points to the data, then sends one launch pointer, one perf record and
     * one alarm. The order matters, because points added here change launchInfo and the userCancel
     * checks further down.
     */
    private static void commitMonitor(String appId, App app, String templateId, LaunchMonitorData launchMonitorData, Bundle startParams, Bundle sceneParams){

        // A launch counts as abnormal when it has no snapshot hit, no error and no page load. It
        // is reported as an RV_PAGE_ABNORMAL error labelled phase-bizName-subType, where phase
        // depends on isShop and subType on whether packageLoadFinish was reached.
        if (!launchMonitorData.containsKey("templateSnapshotRenderHit") && !launchMonitorData.containsKey("snapshotHit")
                && TextUtils.isEmpty(launchMonitorData.getErrorCode())
                && TextUtils.isEmpty(launchMonitorData.getErrorMessage())
                && !launchMonitorData.containsKey("pageLoaded")){
            String bizName = "";
            String subType = "";
            String phase   = "";

            if (TRiverUrlUtils.isShop(app)){
                phase = "店铺";
            }else{
                phase = "小程序";
            }
            if (!launchMonitorData.containsKey("packageLoadFinish")) {
                subType = "网络";
            } else {
                subType = "非网络";
            }

            long start = getStartTime(launchMonitorData);
            long whiteScreenTime = TROrangeController.whiteScreenTime();
            // Example with a threshold of 5000: an elapsed time of 6000 adds whiteScreen, while
            // 3000 adds userCancel. When appStart is missing, the elapsed time is 0, which falls
            // into userCancel whenever the threshold is not negative.
            if (start > whiteScreenTime){
                launchMonitorData.addPoint("whiteScreen");
                bizName = "白屏";
            }else{
                launchMonitorData.addPoint("userCancel");
                bizName = "跳失";
            }
            Map<String, String> args = new HashMap<>();
            Map<String, String> traceInfo = new HashMap<>();
            traceInfo.put("traceLog", TriverRemoteLog.getLogBuffer());
            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", phase + "-" + bizName + "-" + subType, "页面白屏/跳失", args, traceInfo);
        }

        // This second pass does not look at templateSnapshotRenderHit, so template-snapshot
        // launches also get a whiteScreen_v2 or userCancel_v2 point.
        if (!launchMonitorData.containsKey("snapshotHit")
                && TextUtils.isEmpty(launchMonitorData.getErrorCode())
                && TextUtils.isEmpty(launchMonitorData.getErrorMessage())
                && !launchMonitorData.containsKey("pageLoaded")){
            long start_v2 = getStartTime(launchMonitorData);
            long whiteScreenTime_v2 = TROrangeController.whiteScreenTime();
            if (start_v2 > whiteScreenTime_v2){
                launchMonitorData.addPoint("whiteScreen_v2");
            }else{
                launchMonitorData.addPoint("userCancel_v2");
            }
        }

        // Custom points are added before toString so that launchInfo includes them.
        addCustomMonitorStat(launchMonitorData, startParams);
        String launchInfo = launchMonitorData.toString();
        Map<String, String> memInfo = launchMonitorData.getMemDetail();
        RVLogger.d(TAG, "commoitLaunchMonitor:" + appId + "  " + launchInfo);
        // Defaults are used when the Bundles do not carry openModel or processModel.
        String openModel = "normal_link";
        if (startParams != null && startParams.containsKey("openModel")) {
            openModel = startParams.getString("openModel");
        }

        String processModel = "subProcessPreloadMiss";
        if (sceneParams != null && sceneParams.containsKey("processModel")) {
            processModel = sceneParams.getString("processModel");
        }
        TriverLaunchPointer pointer;
        // A userCancel point forces error code userCancel and status 0, whatever error was
        // recorded. Otherwise status is 1 only when both error code and message are empty.
        if (launchMonitorData.getData().containsKey("userCancel")){
            pointer = TriverLaunchPointer.build().setAppId(appId)
                    .setApp(app)
                    .setTemplateId(templateId)
                    .setErrorCode("userCancel")
                    .setStage("newStage")
                    .setErrorMsg("userCancel")
                    .setNewStage(launchInfo)
                    .setStartParams(startParams)
                    .setStatus(0d)
                    .putExtra("openModel",openModel)
                    .putExtra("processModel",processModel)
                    .setMemInfo(memInfo)
                    .create();
        }else{
            boolean appReady = TextUtils.isEmpty(launchMonitorData.getErrorCode()) && TextUtils.isEmpty(launchMonitorData.getErrorMessage());
            pointer = TriverLaunchPointer.build().setAppId(appId)
                    .setApp(app)
                    .setTemplateId(templateId)
                    .setStage("newStage")
                    .setErrorCode(launchMonitorData.getErrorCode())
                    .setErrorMsg(launchMonitorData.getErrorMessage())
                    .setNewStage(launchInfo)
                    .setStartParams(startParams)
                    .setStatus(appReady?1d:0)
                    .putExtra("openModel",openModel)
                    .putExtra("processModel",processModel)
                    .setMemInfo(memInfo)
                    .create();
        }

        if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer, TRiverUrlUtils.getUrl(startParams));
        }

        // A failure while sending the perf record is only printed, so the alarm below is still
        // sent.
        try {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfV2(launchInfo);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Elapsed time is measured again here, so it can be slightly larger than in the checks
        // above. The alarm is a failure when the time is under the threshold and there was no
        // snapshot hit, and a success otherwise.
        if (getStartTime(launchMonitorData) < TROrangeController.whiteScreenTime()
                && (!launchMonitorData.containsKey("templateSnapshotRenderHit")
                && !launchMonitorData.containsKey("snapshotHit"))) {
            if (launchMonitorData.containsKey("userCancel")){
                // The result of findLastStage becomes the message "lastStage_<name>" for the
                // user-cancel alarm.
                String lastStageName = launchMonitorData.findLastStage("userCancel");
                String stage = "ERROR_USER_CANCEL";
                String errorMsg = "lastStage_" + lastStageName;

                if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
                    RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "LauncherNew", stage, errorMsg, launchInfo);
                }
            }else{
                String lastStageName = launchMonitorData.findLastStage(null);
                // Example: last stage X with error code E gives the stage name "lastStage_X_E",
                // and the error message is passed through.
                String stage = "lastStage_" + lastStageName + "_" + launchMonitorData.getErrorCode();
                String errorMsg = launchMonitorData.getErrorMessage();
                if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
                    RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "LauncherNew", stage, errorMsg, launchInfo);
                }
            }
        } else {
            if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
                RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "LauncherNew", null, null, launchInfo);
            }
        }

    }

    /**
     * Each map entry becomes a point. A key that is not a String or a value that is not a Long
     * throws; the error is caught and logged, so entries already added stay and the remaining ones
     * are skipped.
     */
    private static void addCustomMonitorStat(LaunchMonitorData launchMonitorData, Bundle sceneParams){
        // Adds the custom launch points stored under CUSTOM_MONITOR_KEY
        try {
            if (sceneParams != null){
                HashMap customParams = (HashMap) sceneParams.getSerializable(CUSTOM_MONITOR_KEY);
                if (customParams != null){
                    for (Object key : customParams.keySet()){
                        String stage = (String)key;
                        Long value = (Long)customParams.get(key);
                        launchMonitorData.addPoint(stage, value);
                    }
                }
            }

        }catch (Exception e){
            RVLogger.e(TAG + " addCustomMonitorKey", e);
        }
    }

    /**
     * When the Bundle copy exists it is returned after the App copy is merged into it; otherwise
     * the App copy, which may be null, is returned. Any exception gives null, and callers treat
     * that as "nothing to report".
     */
    public static LaunchMonitorData getMergedMonitorData(App app) {
        if (null == app) {
            return null;
        }
        Bundle sceneParams = app.getSceneParams();
        if (sceneParams == null) {
            return null;
        }
        try {
            LaunchMonitorData subLaunchMonitorData = app.getData(LaunchMonitorData.class);
            LaunchMonitorData mainLaunchMonitorData = sceneParams.getParcelable(KEY_APP_MAIN_MONITOR_DATA);
            if (mainLaunchMonitorData != null) {
                if (subLaunchMonitorData != null) {
                    // When the Bundle copy already has appInfoFinish or packageRequestStart, those
                    // keys are removed from the App copy before the merge, so the App copy's
                    // values for them don't enter it.
                    if (mainLaunchMonitorData.containsKey("appInfoFinish")){
                        subLaunchMonitorData.remove("appInfoFinish");
                    }
                    if (mainLaunchMonitorData.containsKey("packageRequestStart")){
                        subLaunchMonitorData.remove("packageRequestStart");
                    }
                }

                mainLaunchMonitorData.merge(subLaunchMonitorData);
                return mainLaunchMonitorData;
            } else {
                return subLaunchMonitorData;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getMergedMonitorData error", e);
            return null;
        }
    }

    /**
     * True when the page has loaded, or when at least whiteScreenTime + 2000 ms have passed since
     * appStart. containerFinish is used only when appStart is missing. Example: threshold 5000,
     * appStart 10000, now 17000 gives 7000 ≥ 7000, so true. A parse failure is logged and gives
     * false.
     */
    public static boolean canReportOnPause(App app){
        LaunchMonitorData launchMonitorData = getMergedMonitorData(app);
        if (launchMonitorData == null){
            return false;
        }
        try{
            if (launchMonitorData.containsKey("pageLoaded")){
                return true;
            }else{
                String appStartStr = launchMonitorData.get("appStart");
                if (!TextUtils.isEmpty(appStartStr)){
                    long appStart = Long.parseLong(appStartStr);
                    if (System.currentTimeMillis() - appStart >= TROrangeController.whiteScreenTime() + 2000){
                        return true;
                    }
                }else{
                    String containerFinishStr = launchMonitorData.get("containerFinish");
                    if (!TextUtils.isEmpty(containerFinishStr)){
                        long containerFinish = Long.parseLong(containerFinishStr);
                        if (System.currentTimeMillis() - containerFinish >= TROrangeController.whiteScreenTime() + 2000){
                            return true;
                        }
                    }else{
                        return false;
                    }
                }
            }
        }catch (Exception e){
            RVLogger.e(TAG, "canReportOnPause error", e);
        }
        return false;
    }

    public static LaunchMonitorData getSubMonitorData(App app) {
        if (app != null){
            return app.getData(LaunchMonitorData.class);
        }
        return null;
    }

    public static LaunchMonitorData getMainMonitorData(Bundle bundle){
        if (bundle != null){
            return bundle.getParcelable(KEY_APP_MAIN_MONITOR_DATA);
        }
        return null;
    }

    public static LaunchMonitorData getSubMonitorData(Page page){
        if (page != null && page.getApp() != null){
            return page.getApp().getData(LaunchMonitorData.class);
        }
        return null;
    }

    /**
     * Builds the canvas stat payload from app info; contextType defaults to canvas2d when empty.
     */
    public static void commitApmCanvas(String canvasType, String contextType, AppInfoModel appInfoModel, String url){
        if (appInfoModel != null){
            JSONObject apmInfo = new JSONObject();
            apmInfo.put("miniAppKey",appInfoModel.getAppKey());
            apmInfo.put("deployVersion",appInfoModel.getVersion());
            apmInfo.put("developVersion",appInfoModel.getDeveloperVersion());
            apmInfo.put("miniappName",appInfoModel.getName());
            apmInfo.put("componentName","canvas");
            apmInfo.put("miniAppId",appInfoModel.getAppId());
            apmInfo.put("canvasType",canvasType);
            apmInfo.put("contextType",TextUtils.isEmpty(contextType)?"canvas2d":contextType);
            apmInfo.put("miniappURL",url);

            try {
                apmInfo.put("os_version", Build.VERSION.RELEASE);
                // From API 23 the bitness comes from Process.is64Bit. On API 21–22 it is read from
                // os.arch containing "64", and older versions report "32". Errors here are
                // swallowed so the stat is still sent.
                if (Build.VERSION.SDK_INT >= 23) {
                    apmInfo.put("os_arch", android.os.Process.is64Bit() ? "64" : "32");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String arch = System.getProperty("os.arch");
                        apmInfo.put("os_arch", TextUtils.isEmpty(arch) ? "32" : (arch.contains("64") ? "64" : "32"));
                    } else {
                        apmInfo.put("os_arch", "32");
                    }
                }
            }catch (Throwable throwable){

            }
            RVProxy.get(ITriverAppMonitorProxy.class).trackStat("Triver","Canvas",apmInfo,new JSONObject());
        }
    }


    public static LaunchMonitorData getPageMonitorData(Page page){
        if (page != null){
            return page.getData(LaunchMonitorData.class);
        }
        return null;
    }

    /**
     * Same rule as canReportOnPause, but applied to the Page's own data and its pageStart point,
     * with no fallback point.
     */
    public static boolean canReportPageOnPause(Page page) {
        LaunchMonitorData mainLaunchMonitorData = getPageMonitorData(page);
        if (mainLaunchMonitorData == null) {
            return false;
        }
        try {
            if (mainLaunchMonitorData.containsKey("pageLoaded")) {
                return true;
            } else {
                String time = mainLaunchMonitorData.get("pageStart");
                if (!TextUtils.isEmpty(time)) {
                    long startTime = Long.parseLong(time);
                    if (System.currentTimeMillis() - startTime >= TROrangeController.whiteScreenTime() + 2000) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "canReportPageOnPause error", e);
        }
        return false;
    }

    /**
     * Reports a page load. When the extension point says this is the first loaded page, the finish
     * flag is ignored, so the first page is reported even after the launch report. Only that first
     * page has the merged app launch data appended to its own data.
     */
    public static void commitPageMonitor(Page page) {
        if (page == null) {
            return;
        }
        FirstScreenLoadedPoint firstScreenLoadedPoint = ExtensionPoint.as(FirstScreenLoadedPoint.class).node(page).create();
        boolean isFirstPageLoaded = firstScreenLoadedPoint.onScreenPageLoaded(page);
        try {
            Bundle sceneParams = page.getSceneParams();
            if (!isFirstPageLoaded && sceneParams != null
                    && sceneParams.getBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, false)) {
                return;
            }
            App app = page.getApp();
            if (app == null) {
                return;
            }
            String appId = app.getAppId();
            String templateId = null;
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
            }
            LaunchMonitorData subMonitorData = page.getData(LaunchMonitorData.class);
            if (subMonitorData == null) {
                return;
            }

            if (isFirstPageLoaded) {
                subMonitorData.mergeAppend(getMergedMonitorData(app));
                RVLogger.e("AriverPerformance", "上报的性能数据: " + subMonitorData.toString());
            }

            // The flag is set only after a report that did not throw, because an exception jumps
            // to the catch.
            commitPageMonitor(appId, page, page.getOriginalURI(), templateId, subMonitorData);
            if (sceneParams != null) {
                sceneParams.putBoolean(KEY_APP_MONITOR_DATA_REPORT_FINISH, true);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "commitPageMonitor error", e);
        }
    }

    /**
     * If pageStart is missing or unparsable it stays -1, so pageTime is roughly now + 1 and
     * exceeds the threshold, which adds whiteScreen. A page is classified only when pageLoaded is
     * absent; unlike launches, errors and snapshots are not checked.
     */
    private static void commitPageMonitor(String appId, Page page, String pageUrl, String templateId, LaunchMonitorData launchMonitorData) {
        if (launchMonitorData == null) {
            return;
        }
        long pageStart = -1;
        try {
            pageStart = Long.parseLong(launchMonitorData.get("pageStart"));
        } catch (Exception e) {
            Log.e(TAG, "commitMonitorInSub error", e);
        }
        long pageTime = System.currentTimeMillis() - pageStart;
        if (!launchMonitorData.containsKey("pageLoaded")) {
            if (pageTime > TROrangeController.whiteScreenTime()) {
                launchMonitorData.addPoint("whiteScreen");
            } else {
                launchMonitorData.addPoint("userCancel");
            }
        }
        String pageLoadInfo = launchMonitorData.toString();
        RVLogger.d(TAG, "commoitPageMonitor:" + pageUrl + "  " + pageLoadInfo);
        String pluginId = null;
        String pluginVersion = null;
        try {
            // The plugin version is looked up only when the page URL yields a plugin id; a failure
            // leaves both as null.
            pluginId = CommonUtils.getPluginIdFromPageUrl(pageUrl);
            if (!TextUtils.isEmpty(pluginId)) {
                pluginVersion = CommonUtils.getPluginVersion(pluginId, page);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "getPluginIdFromPage error", e);
        }
        TriverLaunchPointer pointer;
        // Uses the same status rule as launches: userCancel gives 0, and otherwise status is 1
        // only when no error code or message is recorded.
        if (launchMonitorData.getData().containsKey("userCancel")) {
            String errorCode = "userCancel";
            String errorMsg = "userCancel";
            pointer = TriverLaunchPointer.build().setAppId(appId)
                    .setApp(null != page ? page.getApp() : null)
                    .setTemplateId(templateId)
                    .setErrorCode(errorCode)
                    .setStage("pageStage")
                    .setErrorMsg(errorMsg)
                    .setNewStage(pageLoadInfo)
                    .setStatus(0d)
                    .putExtra("pageName",pageUrl)
                    .putExtra("pluginId",pluginId)
                    .putExtra("pluginVersion",pluginVersion)
                    .create();
        } else {
            boolean loadFinish = TextUtils.isEmpty(launchMonitorData.getErrorCode()) && TextUtils.isEmpty(launchMonitorData.getErrorMessage());
            pointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setApp(null != page ? page.getApp() : null)
                    .setTemplateId(templateId)
                    .setStage("pageStage")
                    .setErrorCode(launchMonitorData.getErrorCode())
                    .setErrorMsg(launchMonitorData.getErrorMessage())
                    .setNewStage(pageLoadInfo)
                    .setStatus(loadFinish ? 1d : 0)
                    .putExtra("pageName", pageUrl)
                    .putExtra("pluginId", pluginId)
                    .putExtra("pluginVersion", pluginVersion)
                    .create();
        }

        if (RVProxy.get(ITriverAppMonitorProxy.class) != null) {
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverPageLaunch(pointer);
        }

    }
}
