/*
 * Answers feature-switch questions for a mini-app runtime. It reads remote configuration through
 * RVConfigService (single keys and JSON arrays) and through the IConfigProxy group
 * "triver_common_config", and it also reads launch Bundle params and the app's own JSON. Most
 * methods are independent static lookups that catch exceptions and fall back to a hard-coded
 * default. Many gates first defer to NativeSwitchController when it is enabled, and several return
 * false or zero early when isBadBucket reports that this device's bucket is listed in
 * "badBucketList". That bucket check relies on shared static state: makeBucketId must be called
 * with a Context to set deviceId and bucketId, and until then isBadBucket returns false.
 */
package com.alibaba.triver.kit.api.orange;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.NativeSwitchController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.ut.device.UTDevice;

import java.util.Map;
import java.util.Random;

public class TROrangeController {

    private static final String TAG = "TROrangeController";
    public static final String RENDER_PRELOAD_V_HOST = "https://hybrid.miniapp.taobao.com";

    /**
     * Returns true when the global key "nativeInput" equals "true", ignoring case. Otherwise it is
     * true only if this app's id is listed in "nativeInputWhiteList". Any throwable, including a
     * null app reaching getAppId, is logged and leaves the result false.
     */
    public static boolean useNativeInput(App app) {
        boolean useNativeInput = false;
        try {
            String nativeInputStr = RVProxy.get(RVConfigService.class).getConfig("nativeInput", "false");
            RVLogger.e("Triver nativeInput: ", nativeInputStr);
            useNativeInput = "true".equalsIgnoreCase(nativeInputStr);
            // The whitelist is read only when the global switch is off, so a global "true" enables
            // every app without ever touching app.
            if (useNativeInput == false) {
                JSONArray whiteList = getNativeInputWhiteList();
                String appId = app.getAppId();
                useNativeInput = (whiteList != null && whiteList.contains(appId));
            }

        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return useNativeInput;
    }

    /**
     * A missing key falls back to "true", so the console is on by default. Any other text
     * (compared ignoring case) or a failing lookup yields false.
     */
    public static boolean enableVConsole() {
        boolean enableVConsole = false;
        try {
            String enableVConsoleStr = RVProxy.get(RVConfigService.class).getConfig("enableVConsole", "true");
            RVLogger.e("Triver enableVConsole: ", enableVConsoleStr);
            enableVConsole = "true".equalsIgnoreCase(enableVConsoleStr);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return enableVConsole;
    }

    /**
     * check whether enable wasm
     */
    public static boolean hasWasmEnable(Bundle startParams) {
        if (startParams == null) {
            return false;
        }
        boolean hasWasm = false;
        try {
            // Boolean.valueOf is true only for "true" in any case, so "1" or "yes" give false. A
            // present key whose value is null throws on toString, is caught, and also gives false.
            if (startParams.containsKey("enableWasm")) {
                hasWasm = Boolean.valueOf(startParams.get("enableWasm").toString());
            }
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }

        if (hasWasm) {
            RVLogger.e("Triver Use Wasm");
        }
        return hasWasm;
    }

    /**
     * read the comma separated wasm dependencies from the start params
     */
    public static String[] getWasmDEPS(Bundle startParams) {
        // Returns null for a null Bundle, for a missing or empty "wasmDeps" value, and for any
        // failure, so callers must check for null.
        if (startParams == null) {
            return null;
        }
        try {
            if (!startParams.containsKey("wasmDeps")) {
                return null;
            }
            String codes = startParams.get("wasmDeps").toString();
            if (TextUtils.isEmpty(codes)) {
                return null;
            }
            // Only the whole string is trimmed, not each item, and String.split drops trailing
            // empty items. So " a,b, " becomes ["a", "b"], while "a, b" becomes ["a", " b"].
            String[] deps = codes.trim().split(",");
            return deps;
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Check whether enable native canvas
     */
    public static boolean hasGpuAccelerate(Bundle startParams) {
        // A null Bundle returns false without logging. Otherwise the chosen canvas is logged on
        // every call, whichever way it goes.
        if (startParams == null) {
            return false;
        }
        boolean enableSkia = false;
        try {
            // "gpuAccelerate" takes precedence. When that key exists, even with "false",
            // "enableSkia" is not read; "enableSkia" decides only when "gpuAccelerate" is absent.
            if (startParams.containsKey("gpuAccelerate")) {
                enableSkia = Boolean.valueOf(startParams.get("gpuAccelerate").toString());
            } else if (startParams.containsKey("enableSkia") ) {
                enableSkia = Boolean.valueOf(startParams.get("enableSkia").toString());
            }
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        if (enableSkia){
            RVLogger.e("Triver Use Native Canvas");
        }else {
            RVLogger.e("Triver Use Web Canvas");
        }
        return enableSkia;
    }


    /**
     * The fallback 10000 applies both when the key is missing and when its value is not an
     * integer, because the local is overwritten only after parseInt succeeds.
     */
    public static int waitUCInitTime() {
        int waitUCInitTime = 10000;
        try {
            String waitUCInitTimeStr = RVProxy.get(RVConfigService.class).getConfig("waitUCInitTime", "10000");
            RVLogger.e("Triver waitUCInitTime: ", waitUCInitTimeStr);
            waitUCInitTime = Integer.parseInt(waitUCInitTimeStr);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return waitUCInitTime;
    }
    /**
     * The checks run in order. The native switch result wins outright. Then the remote
     * "forceDisableTBVideoSDK" can veto, and then the app's JSON flag can enable. Otherwise the
     * remote "useTBVideoSDK" applies: anything but "false" (ignoring case), or a lookup failure,
     * means on, unless the app is blacklisted.
     */
    public static boolean useTBVideoSDK(App app){
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableTBVideo();
        }
        if (readBooleanConfig("forceDisableTBVideoSDK", false)) {
            return false;
        }
        // This return comes before inTBVideoSDKBlackList is called, so an app that sets the flag
        // in its own JSON is enabled even if its app id or template id is blacklisted.
        if (TRiverUtils.getBooleanConfigFromAppJSON("useTBVideoSDK", false, app)) {//如果小程序配置了useTBVideoSDK参数
            //如果appinfo配置了 useTBVideoSDK ，直接返回appinfo中定义的优先级更高
            return true;
        };
        boolean useSDK;
        try {
            String useSDKStr = RVProxy.get(RVConfigService.class).getConfig("useTBVideoSDK", "true");
            RVLogger.e("Triver useTBVideoSDK: ", useSDKStr);
            useSDK = !"false".equalsIgnoreCase(useSDKStr);
        } catch (Throwable e) {
            useSDK = true;
            RVLogger.w(Log.getStackTraceString(e));
        }
        if (inTBVideoSDKBlackList(app)==true) {
            return  false;
        }
        return useSDK;
    }
    /**
     * A null app is never blacklisted. Both remote lists are normalised to non-null arrays so
     * contains can be called directly. The app matches if either its app id or its template id is
     * listed.
     */
    public  static boolean inTBVideoSDKBlackList(App app){
        if(app==null){
            return  false;
        }
        String appId=app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);
        JSONArray blackAppIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("tbVideoSDKBlackListAppId");
        JSONArray blackTemplateIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("tbVideoSDKBlackListTemplateId");
        blackAppIdList = ifArrayNullReturnEmptyArray(blackAppIdList);
        blackTemplateIdList = ifArrayNullReturnEmptyArray(blackTemplateIdList);
        // An absent or empty app-id blacklist gets a single built-in entry, so clearing the remote
        // list does not leave the blacklist empty. A non-empty remote list is used as is, without
        // that entry.
        if (blackAppIdList.isEmpty()) {
            blackAppIdList.add("19764305");
        }
        if (blackAppIdList.contains(appId)) {
            return true;
        }

        if (blackTemplateIdList.contains(templateId)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the raw "resourceDomainWhiteList" array, or null when the key is absent or the
     * lookup throws, so callers must handle null.
     */
    public static JSONArray getResourceDomainNameWhiteList(){
        JSONArray whiteList = null;
        try {
            whiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("resourceDomainWhiteList");
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return whiteList;
    }
    /**
     * Reads the key "openSrcDomainCheckNew". Only the exact lowercase "false" turns the check off,
     * so "False" keeps it on, and a failure also keeps the default true.
     */
    public static boolean openSrcDomainCheck() {
        boolean openSrcDomainCheck = true;
        try {
            String configStr = RVProxy.get(RVConfigService.class).getConfig("openSrcDomainCheckNew", "true");
            RVLogger.e("Triver openSrcDomainCheck : " + configStr);
            openSrcDomainCheck = !"false".equals(configStr);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }

        return openSrcDomainCheck;
    }

    /**
     * May return null for an absent key or a failure; useNativeInput checks for null before
     * calling contains.
     */
    public static JSONArray getNativeInputWhiteList(){
        JSONArray nativeInputWhiteList = null;
        try {
            nativeInputWhiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("nativeInputWhiteList");
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return nativeInputWhiteList;
    }
    //预留用户端渲染预加载的白名单控制方法
    public static boolean enableRenderPreload(String appId, String templateId){
        // The checks run in order: bad bucket, then native switch, then both ids null, then the
        // render-preload blacklist. Next come the template list (matching the id or "all"), then
        // the app-id list (matching the id or "all"), and finally a percentage draw. A list hit
        // returns immediately, so the rate only decides for apps that are not listed.
        if(isBadBucket()){
            return false;
        }

        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableRenderPreload();
        }
        // Only both ids being null stops here. A single null id still goes on to the blacklist and
        // the list checks.
        if (appId == null && templateId == null) {
            return false;
        }
        if (thisAppIdInRenderPreloadBlackList(appId)) {
            return  false;
        }
        JSONArray appidConfig;
        JSONArray templateConfig;
        try {
            String renderPreloadRate;
            appidConfig = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableRenderPreloadAppIdList");
            templateConfig = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableRenderPreloadTemplateList");
            if(templateConfig!= null){
                if(templateConfig.contains(templateId))
                    return true;
                if(templateConfig.contains("all"))
                    return true;
            }
            if (appidConfig != null) {
                if (appidConfig.contains(appId))
                    return true;
                if(appidConfig.contains("all"))
                    return true;
            }
            renderPreloadRate = RVProxy.get(RVConfigService.class).getConfig("renderPreloadRate", "0");
            int renderPreloadRateInt;
            // An empty rate string is treated as "0". A non-numeric value makes Integer.valueOf
            // throw, which is caught below and yields false.
            renderPreloadRateInt = Integer.valueOf(TextUtils.isEmpty(renderPreloadRate) ? "0" : renderPreloadRate);
            // nextInt(100) gives 0..99, so random falls in 1..100 and preload is on when rate >=
            // random. With rate 30, draws 1..30 pass, about 30% of calls. Rate 0 never passes and
            // 100 or more always does. Each call draws again, so repeated calls for one app can
            // disagree.
            int random = new Random().nextInt(100) + 1;
            if (renderPreloadRateInt < random) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A bad bucket, a null or exited app, an empty app id, or a missing AppModel each return false
     * before any list is read.
     */
    public static boolean isSnapshotEnable(App app) {
        if (isBadBucket()) {
            return false;
        }
        if (app == null || app.isExited() || TextUtils.isEmpty(app.getAppId())) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }

        TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
        String appId = appModel.getAppId();
        // Without a template config the template id is "", which matches the template whitelist
        // only if that list holds an empty string.
        String templateId = templateConfigModel == null ? "" : templateConfigModel.getTemplateId();

        // The start param "appxRouteFramework" equal to "YES" (any case) selects a separate rule
        // set. Only "ta_snapshotWhiteList_appxng" is read, it honours "all", and neither the
        // blacklist nor the template list applies.
        boolean isAppxNg = "YES".equalsIgnoreCase(BundleUtils.getString(app.getStartParams(),"appxRouteFramework"));
        JSONArray whiteList, whiteListTemplate, blacklist;
        if(isAppxNg){
            // use appx_ng framework

            whiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotWhiteList_appxng");
            if(whiteList != null &&
                (whiteList.contains("all") || whiteList.contains(appId))
            ){
                RVLogger.d(TAG, "ta_snapshotWhiteList_appxng hit, appId: " + appId);
                return true;
            }
        }else{

            // In the default path the blacklist is checked first, so it beats both whitelists.
            // Neither whitelist recognises "all" here.
            whiteList = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotWhiteList");
            whiteListTemplate = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotWhiteListTemplateId");
            blacklist = RVProxy.get(RVConfigService.class).getConfigJSONArray("ta_snapshotBlackList");

            if (blacklist != null && blacklist.contains(appId)) {
                RVLogger.d(TAG, "ta_snapshotBlackList hit, appId: " + appId);
                return false;
            }

            if (whiteList != null && whiteList.contains(appId)) {
                RVLogger.d(TAG, "ta_snapshotWhiteList hit, appId: " + appId);
                return true;
            }

            if (whiteListTemplate != null && whiteListTemplate.contains(templateId)) {
                RVLogger.d(TAG, "ta_snapshotWhiteListTemplateId hit, appId: " + templateId);
                return true;
            }
        }
        return false;
    }

    /**
     * On by default; only the exact text "false" disables it. A failure is swallowed silently and
     * keeps true.
     */
    public static boolean enablePluginAppStorageIsolation() {
        boolean enableIsolation = true;
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig("enablePluginAppStorageIsolation", "true");
            RVLogger.e("Triver enablePluginAppStorageIsolation : " + config);
            enableIsolation = !"false".equals(config);
        } catch (Exception e) {
        }
        return enableIsolation;
    }

    /**
     * Off unless the value is exactly "true" (case-sensitive). Exceptions are swallowed silently
     * and keep false.
     */
    public static boolean enableWVJSBridgeEnable() {
        boolean enableIsolation = false;
        try {
            String config = RVProxy.get(RVConfigService.class).getConfig("enableWVJSBridgeEnable", "false");
            RVLogger.e("Triver enableWVJSBridgeEnable : " + config);
            enableIsolation = "true".equals(config);
        } catch (Exception e) {
        }
        return enableIsolation;
    }

    /**
     * On unless the value is exactly "false"; a failure is printed and keeps true.
     */
    public static boolean useTbStylePicker() {
        boolean useTbStylePicker = true;
        try {
            String scrollable = RVProxy.get(RVConfigService.class).getConfig("useTbStylePicker", "true");
            RVLogger.e("Triver useTbStylePicker : " + scrollable);
            useTbStylePicker = !"false".equals(scrollable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return useTbStylePicker;
    }

    /**
     * Uses the same parsing rule as waitUCInitTime: 10000 stays when the key is missing or not an
     * integer.
     */
    public static int whiteScreenTime() {
        int whiteScreenTime = 10000;
        try {
            String whiteScreenTimeStr = RVProxy.get(RVConfigService.class).getConfig("whiteScreenTime", "10000");
            RVLogger.e("Triver whiteScreenTime: ", whiteScreenTimeStr);
            whiteScreenTime = Integer.parseInt(whiteScreenTimeStr);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return whiteScreenTime;
    }


    /**
     * A null app, a null or empty list, or any failure gives false.
     */
    public static boolean isUseBatchMode(App app) {
        try {
            if(app == null){
                return false;
            }
            JSONArray appIds = RVProxy.get(RVConfigService.class).getConfigJSONArray("tiny_nativeCanvasUseCommandBuffer");
            if(appIds == null || appIds.size() <= 0){
                return false;
            }
            for(int i =0;i < appIds.size(); i++){
                // Only String entries are compared. A numeric 12345 in
                // "tiny_nativeCanvasUseCommandBuffer" never matches the app id "12345"; the entry
                // must be the string "12345".
                if(appIds.get(i) instanceof String){
                    if(((String) appIds.get(i)).equals(app.getAppId())){
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return false;
    }
    //判断当前应用是否属于预加载黑名单
    public static boolean thisAppIdInRenderPreloadBlackList(String appId){
        // Copying into a local list means an absent key or a failing lookup leaves the list empty,
        // so the method returns false instead of throwing.
        JSONArray list = new JSONArray();
        try{
            JSONArray renderPreloadBlackList = RVProxy.get(RVConfigService.class).getConfigJSONArray("renderPreloadBlackList");
            if(renderPreloadBlackList != null) {
                list.addAll(renderPreloadBlackList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list.contains(appId);
    }

    /**
     * The native switch result wins. Otherwise it is true only when appId is in
     * "enablePrefetchJsAppList"; an absent list or a failure gives false.
     */
    private static boolean enablePrefetchJs(String appId) {
        if (NativeSwitchController.isEnableNative())
            return NativeSwitchController.enablePrefetchJs();

        boolean enable = false;
        try {
            JSONArray appIds = RVProxy.get(RVConfigService.class).getConfigJSONArray("enablePrefetchJsAppList");
            if (appIds != null && appIds.contains(appId)) {
                enable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    //判断当前应用是否属于PrefetchJs黑名单
    private static boolean isAppIdInPrefetchJsBlackList(App app) {
        // A bad bucket reports "not blacklisted" here. enablePrefetchJs(App) returns false for a
        // bad bucket before it calls this method, so this branch does not change that method's
        // result.
        if(isBadBucket()) {
            return false;
        }

        if (app == null) {
            return false;
        }

        JSONArray appIdBlackList = readArrayConfigReturnNoNullArray("prefetchJsAppIdBlackList");
        // The template blacklist key is "prefetchJsTemplateIdList". Both arrays are non-null, so
        // an absent key simply means no match.
        JSONArray templateIdBlackList = readArrayConfigReturnNoNullArray("prefetchJsTemplateIdList");

        String appId = app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);

        if (appIdBlackList.contains(appId)) {
            return true;
        }

        if (templateIdBlackList.contains(templateId)) {
            return true;
        }

        return false;
    }


    /**
     * The checks run in order: native switch, bad bucket, remote "forceDisableEnablePrefetchJs",
     * then the app's own JSON flag (default false), which the blacklist can still veto. Only an
     * app that opts in through its JSON and is not blacklisted gets true.
     */
    public static boolean enablePrefetchJs(App app) {
        if (NativeSwitchController.isEnableNative())
            return NativeSwitchController.enablePrefetchJs();
        if (isBadBucket()) {
            return false;
        }
        if (readBooleanConfig("forceDisableEnablePrefetchJs", false)) {
            return false;
        }
        boolean enablePrefetchJs = TRiverUtils.getBooleanConfigFromAppJSON("enablePrefetchJs", false, app);

        if (isAppIdInPrefetchJsBlackList(app)) {
            return false;
        } else {
            return enablePrefetchJs;
        }
    }

    /**
     * Unlike enablePrefetchJs(App), the bad-bucket check comes before the native switch, so a bad
     * bucket gives false even when native switches are on. Otherwise it is on unless the remote
     * value is exactly "false".
     */
    public static boolean enableWorkerCodePreload() {
        if (isBadBucket()) {
            return false;
        }
        if (NativeSwitchController.isEnableNative())
            return NativeSwitchController.enableWorkerCodePreload();
        boolean enableWorkerCodePreload = true;
        try {
            String scrollable = RVProxy.get(RVConfigService.class).getConfig("enableWorkerCodePreload", "true");
            enableWorkerCodePreload = !"false".equals(scrollable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableWorkerCodePreload;
    }

    /**
     * On by default; only the exact text "false" disables it, and a failure keeps true.
     */
    public static boolean enableUseMainProcessWhenSubProcessNotReady() {
        boolean enableUseMainProcessWhenSubProcessNotReady = true;
        try {
            String scrollable = RVProxy.get(RVConfigService.class).getConfig("enableUseMainProcessWhenSubProcessNotReady", "true");
            RVLogger.e("Triver enableUseMainProcessWhenSubProcessNotReady : " + scrollable);
            enableUseMainProcessWhenSubProcessNotReady = !"false".equals(scrollable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableUseMainProcessWhenSubProcessNotReady;
    }


    /**
     * An opt-in switch: it is on only for the exact text "true", and a failure keeps false.
     */
    public static boolean enableAr() {
        boolean enableAr = false;
        try {
            String scrollable = RVProxy.get(RVConfigService.class).getConfig("enableAr", "false");
            RVLogger.e("Triver enableAr : " + scrollable);
            enableAr = "true".equals(scrollable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableAr;
    }

    /**
     * Both ids null gives false. One built-in app id is allowed before any config is read.
     * Otherwise the app-id list is tried and then the template list; when both keys are absent the
     * result is false.
     */
    public static boolean enableBackGroundAduioPlay(String appId, String templateId){

        if (appId == null && templateId == null) {
            return false;
        }

        if("19764305".equals(appId)){
            return true;
        }

        JSONArray appidConfig = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableBackGroundPlayList");
        JSONArray templateConfig = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableBackGroundPlayTemplateList");

        if(appidConfig == null && templateConfig == null) {
            return false;
        }

        if(appidConfig!= null){
            if (appidConfig.contains(appId))
                return true;
        }

        if(templateConfig!= null){
            if (templateConfig.contains(templateId))
                return true;
        }

        return false;
    }

    /***
     * enableJSIWorker, 取控制台开关
     */
    public static boolean enableJSIWorker() {
        // This is the master switch checked by enableJSIWorkerByAppIdAndTemplateId. It returns the
        // native switch result when that is enabled, and otherwise is on unless the value is
        // exactly "false".
        if (NativeSwitchController.isEnableNative())
            return NativeSwitchController.enableJSIWorker();
        boolean enableWorkerCodePreload = true;
        try {
            String scrollable = RVProxy.get(RVConfigService.class).getConfig("enableJSIWorker", "true");
            enableWorkerCodePreload = !"false".equals(scrollable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableWorkerCodePreload;
    }

    public static boolean enableDataPreload() {
        // When native switches are on, the answer comes from enableStaticDataPreload rather than
        // from a key of the same name.
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableStaticDataPreload();
        }
        boolean enableDataPreload = true;
        try {
            String enableDataStr = RVProxy.get(RVConfigService.class).getConfig("enableDataPreload", "true");
            enableDataPreload = !"false".equals(enableDataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  enableDataPreload;
    }

    /**
     *是否在JSIWorker黑名单。
     */
    public static boolean isAppInJSIWorkerBlackList(App app){
        // app is dereferenced without a check, so callers must pass a non-null App. Absent lists
        // become empty arrays, and a hit in either the app-id or the template-id blacklist returns
        // true.
        JSONArray blackAppIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerAppIdBlackList");
        JSONArray blackTemplateIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerTemplateBlackList");
        blackAppIdList = ifArrayNullReturnEmptyArray(blackAppIdList);
        blackTemplateIdList = ifArrayNullReturnEmptyArray(blackTemplateIdList);
        String appId=app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);
        if (blackAppIdList.contains(appId)) {
            return true;
        }

        if (blackTemplateIdList.contains(templateId)) {
            return true;
        }
        return false;
    }

    /**
     * JSIWorker的控制方法，按AppId和模板Id判断
     * jsiWorkerAppIdList
     * jsiWorkerTemplateList
     * jsiWorkerAppIdBlackList
     * jsiWorkerTemplateBlackList
     */
    public static final int ORANGE_JSI_WORKER_PRECENT_NUMBER = getRandomNumber(100);
    /**
     * The native switch wins. After it, a disabled master switch or a null app gives false.
     * Blacklists are checked before anything can enable, then the percentage rollout, then the
     * whitelists by exact id and finally by "all".
     */
    public static boolean enableJSIWorkerByAppIdAndTemplateId(App app) {
        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableJSIWorker();
        }
        if (!enableJSIWorker() ) {
            return false;
        }
        if (app == null) {
            return false;
        }

        JSONArray whiteAppIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerAppIdList");
        JSONArray whiteTemplateIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerTemplateList");
        JSONArray blackAppIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerAppIdBlackList");
        JSONArray blackTemplateIdList = RVProxy.get(RVConfigService.class).getConfigJSONArray("jsiWorkerTemplateBlackList");
        whiteAppIdList = ifArrayNullReturnEmptyArray(whiteAppIdList);
        whiteTemplateIdList = ifArrayNullReturnEmptyArray(whiteTemplateIdList);
        blackAppIdList = ifArrayNullReturnEmptyArray(blackAppIdList);
        blackTemplateIdList = ifArrayNullReturnEmptyArray(blackTemplateIdList);
        String appId=app.getAppId();
        String templateId = TRiverUtils.getAppTemplateId(app);

        if (blackAppIdList.contains(appId)) {
            return false;
        }

        if (blackTemplateIdList.contains(templateId)) {
            return false;
        }
        // "jsiWorkerPercent" is compared with the per-process number. Percent 30 enables processes
        // that drew 0..29, 100 enables all, and 0 enables none. A value that fails to parse stays
        // -1, which no draw is below, so the app falls through to the whitelists.
        String percent = RVProxy.get(RVConfigService.class).getConfig("jsiWorkerPercent", null);
        if (percent != null) {
            int percentInt = -1;
            try {
                percentInt = Integer.parseInt(percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ORANGE_JSI_WORKER_PRECENT_NUMBER < percentInt) {
                return true;
            }
        }

        if (whiteAppIdList.contains(appId)) {
            return true;
        }

        if (whiteTemplateIdList.contains(templateId)) {
            return true;
        }

        if (whiteAppIdList.contains("all")) {
            return true;
        }

        if (whiteTemplateIdList.contains("all")) {
            return true;
        }
        return false;
    }

    @NonNull
    public static JSONArray ifArrayNullReturnEmptyArray(JSONArray jsonArray){
        if(jsonArray == null) {
            return new JSONArray();
        }
        return jsonArray;
    }

    /**
     * 判断应用是否需要采用V8 Worker降级
     */
    public static boolean needForceUseV8Worker(App app){
        // A null app forces the V8 worker. Otherwise native canvas or wasm in the start params
        // forces it. hasGpuAccelerate is evaluated first and logs its choice on every call, and
        // wasm is consulted only when it returns false.
        if(app == null ){
            return true;
        }
        //小程序启动时传入的相关信息
        Bundle startParams = app.getStartParams();
        boolean hasGpuAccelerate = TROrangeController.hasGpuAccelerate(startParams);
        if(hasGpuAccelerate){
            return true;
        }
        return TROrangeController.hasWasmEnable(startParams);
    }

    /*
    * 用户端渲染预加载的cdn请求降级控制
    * */
    public static boolean closeCdnRequestDowngrade(){
        // Reads the "triver_common_config" group directly. A missing group, or a missing or empty
        // value, gives false; only the exact lowercase "true" gives true.
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeCdnRequestDowngrade"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    /*
    * 用户端渲染预加载的同步cdn流量降级控制
    * */
    public static boolean drowngradeSyncCdnRequest(){
        // Uses the same group rule as closeCdnRequestDowngrade, keyed by
        // "drowngradeSyncCdnRequest".
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("drowngradeSyncCdnRequest"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    //触达到本地资源的优化
    public static boolean forbidZCacheIPC(){
        // A bad bucket returns false, meaning IPC is not forbidden. Otherwise the key
        // "forbidZCacheIPC_v2" forbids it unless the value is exactly "false".
        if(isBadBucket()){
            return false;
        }

        boolean forbidZCacheIPC = true;
        try {
            String forbidIPCStr = RVProxy.get(RVConfigService.class).getConfig("forbidZCacheIPC_v2", "true");
            forbidZCacheIPC = !"false".equals(forbidIPCStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forbidZCacheIPC;
    }

    public static boolean enableUseResourceManagerV2(){
        // A bad bucket turns V2 off; otherwise V2 is on unless the value is exactly "false".
        if(isBadBucket()){
            return false;
        }

        boolean enableResourceManagerV2 = true;
        try {
            String enableResourceManagerV2Str = RVProxy.get(RVConfigService.class).getConfig("enableUseResourceManagerV2", "true");
            enableResourceManagerV2 = !"false".equals(enableResourceManagerV2Str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableResourceManagerV2;
    }

    //返回0到range-1之间的随机数，并上报日志
    private static int getRandomNumber(int range){
            // Each call draws a new number and also sends it as a perf stage log. range must be
            // positive, or nextInt throws.
            int random = new Random().nextInt(range);
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Orange", "getRandom Number : " + random);
            return  random;
    }

    //品牌专区是否跑主进程
    public static boolean brandZoneInMainProcess(){
        // Uses the same group rule: only the exact "true" under "brandZoneInMainProcess" enables
        // it, and an absent group or value gives false.
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("brandZoneInMainProcess"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    public static boolean enableActivityBackKeyIntercept(){
        boolean enableActivityBackKeyIntercept = true;
        try {
            String enableActivityBackKeyInterceptStr = RVProxy.get(RVConfigService.class).getConfig("enableActivityBackKeyIntercept", "true");
            enableActivityBackKeyIntercept = !"false".equals(enableActivityBackKeyInterceptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableActivityBackKeyIntercept;
    }

    public static boolean downgradeInstanceOptimization(){
        // Uses the same group rule for "downgradeInstanceOptimization", defaulting to false.
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("downgradeInstanceOptimization"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    public static boolean closeAppInfoForceUpdate(){
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeAppInfoForceUpdate"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    /**
     * Matches Build.MODEL, the device model name, so listing one model blacklists every device of
     * that model. An absent list gives false.
     */
    public static boolean isThisDeviceInPreloadBlackList(){
        JSONArray deviceIds = RVProxy.get(RVConfigService.class).getConfigJSONArray("preloadDeviceBlackList");
        deviceIds = ifArrayNullReturnEmptyArray(deviceIds);
        String deviceId = Build.MODEL;
        return deviceIds.contains(deviceId);
    }

    public static boolean closeAppInfoUpdateOptimization(){
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeAppInfoUpdateOptimization"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    public static boolean closeAppxUpdate(){
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeAppxUpdate"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    public static boolean enableMiniDetailTransition() {
        boolean enable = true;
        try {
            String jsSandbox = RVProxy.get(RVConfigService.class).getConfig("enableMiniDetailTransition", "true");
            enable = !"false".equals(jsSandbox);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enable;
    }


    public static boolean enableTraceLog() {
        boolean enable = true;
        try {
            String jsSandbox = RVProxy.get(RVConfigService.class).getConfig("enableTraceLog", "true");
            enable = !"false".equals(jsSandbox);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * A null app or a failing lookup gives false. The app-id list is checked before the template
     * list, and either hit enables it.
     */
    public static boolean enableCustomUT(App app) {
        if (app == null) {
            return false;
        }
        try {
            JSONArray enableCustomUTAppList = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableCustomUTAppList");
            JSONArray enableCustomUTTemplateList = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableCustomUTTemplateList");
            enableCustomUTAppList = ifArrayNullReturnEmptyArray(enableCustomUTAppList);
            enableCustomUTTemplateList = ifArrayNullReturnEmptyArray(enableCustomUTTemplateList);
            if (enableCustomUTAppList.contains(app.getAppId())) {
                return true;
            }

            String templateId = TRiverUtils.getAppTemplateId(app);
            if (enableCustomUTTemplateList.contains(templateId)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean closeAppInfoParamsOptimization(){
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeAppInfoParamsOptimization"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;

    }

    public static boolean enableAllItemsWeexPreload(){
        boolean enableAllItemsWeexPreload = false;
        try {
            String enaleAllItemsWeexPreloadStr = RVProxy.get(RVConfigService.class).getConfig("enableAllItemWeexPreload", "false");
            enableAllItemsWeexPreload = "true".equals(enaleAllItemsWeexPreloadStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableAllItemsWeexPreload;
    }

    /**
     * 500 is returned for a missing group, an empty value, or text that is not a number. A parsed
     * value is returned as is, including zero or negatives.
     */
    public static int getAppLimitWaitMillis() {
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map configs = configProxy.getConfigsByGroup("triver_common_config");
            if (configs == null) {
                return 500;
            }
            //check config
            String configValue = (String) configs.get("appLimitWaitMillis");
            if (TextUtils.isEmpty(configValue)) {
                return 500;
            }
            int configResult = Integer.parseInt(configValue);
            return configResult;
        } catch (Exception e) {
            RVLogger.e(TAG, "getAppLimitWaitMillis error", e);
        }
        return 500;
    }

    public static boolean closeAppLimit() {
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeAppLimit"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    public static boolean closeRevertHttpCookie(){
        Map map = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");

        if (map != null) {
            String value = ((String) map.get("closeRevertHttpCookie"));
            if (!TextUtils.isEmpty(value)) {
                return "true".equals(value);
            }
        }

        return false;
    }

    /**
     * Negative configured values are ignored and 4320 is kept, while zero is accepted. Non-numeric
     * text throws, is caught, and also keeps 4320.
     */
    public static int getShopFetchCacheTimeByMinute(){
        int mShopFetchCacheTime = 4320;
        try {
            int shopFetchCacheTime = Integer.parseInt(RVProxy.get(RVConfigService.class).getConfig("shopFetchCacheTime", ""+mShopFetchCacheTime), 10);
            if(shopFetchCacheTime>=0){
                mShopFetchCacheTime = shopFetchCacheTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mShopFetchCacheTime;
    }

    public static boolean enableACLeakFix() {
        boolean enable = true;
        try {
            String enableStr = RVProxy.get(RVConfigService.class).getConfig("enableACLeakFix", "true");
            enable = !"false".equals(enableStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * 读取Boolean配置
     * @return 读取的值等于defaultValue时返回defaultValue，否则返回其取反值
     */
    private static boolean readBooleanConfig(String configKey, Boolean defaultValue){
        // Compares the raw text with the default's text case-sensitively, so any other text flips
        // the default. With default true, "false", "False" or "no" all return false; with default
        // false, "yes" returns true. A failure keeps the default.
        boolean success = defaultValue;
        try{
            String value = RVProxy.get(RVConfigService.class).getConfig(configKey, defaultValue.toString());
            if (!defaultValue.toString().equals(value)) {
                success = !defaultValue;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Uses the service's own JSON-array lookup. Both a failure and an absent key become an empty
     * array, so the result is never null.
     */
    private static JSONArray readArrayConfigReturnNoNullArray(String key){
        JSONArray result = null;
        try {
            result = RVProxy.get(RVConfigService.class).getConfigJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = ifArrayNullReturnEmptyArray(result);
        return result;
    }

    public static boolean useNewSystemInfo() {
        boolean useNewSystemInfo = true;
        try {
            String useNewSystemInfoStr = RVProxy.get(RVConfigService.class).getConfig("useNewSystemInfo", "true");
            useNewSystemInfo = !"false".equals(useNewSystemInfoStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return useNewSystemInfo;
    }


    public static boolean enableSubProcess(String appId){
        // A null or empty appId is never enabled. Otherwise only membership in
        // "enableSubProcessAppList" enables it.
        if (TextUtils.isEmpty(appId)){
            return false;
        }
        try {
            JSONArray enableCustomUTAppList = RVProxy.get(RVConfigService.class).getConfigJSONArray("enableSubProcessAppList");
            enableCustomUTAppList = ifArrayNullReturnEmptyArray(enableCustomUTAppList);
            if (enableCustomUTAppList.contains(appId)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否启用mtop缓存
     */
    public static boolean enableMtopCache(App app){
        // Listed app ids or template ids enable it directly. Otherwise the result follows
        // enablePrefetchJs(App), including all of that method's native, bucket and blacklist
        // checks.
        if(app == null){
            return  false;
        }
        String templateId = TRiverUtils.getAppTemplateId(app);
        String appId = app.getAppId();
        JSONArray appIdConfigs = readArrayConfigReturnNoNullArray("enableMtopCacheAppIdList");
        JSONArray templateIdConfigs = readArrayConfigReturnNoNullArray("enableMtopCacheTemplateList");
        if (appIdConfigs.contains(appId)) {
            return true;
        }
        if (templateIdConfigs.contains(templateId)) {
            return true;
        }
        return enablePrefetchJs(app);
    }

    /**
     * Text that is not a number keeps the default. defaultValue must be non-null because it is
     * both unboxed and turned into a string.
     */
    private static long readLongConfig(String configKey, Long defaultValue) {
        long result = defaultValue;
        String defValue = defaultValue.toString();
        try {
            String timeStr = RVProxy.get(RVConfigService.class).getConfig(configKey, defValue);
            result = Long.parseLong(timeStr, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any failure to parse keeps the default, including values outside the int range such as
     * "3000000000", which make parseInt throw.
     */
    private static int readIntConfig(String configKey, Integer defaultValue) {
        int result = defaultValue;
        String defValue = defaultValue.toString();
        try {
            String timeStr = RVProxy.get(RVConfigService.class).getConfig(configKey, defValue);
            result = Integer.parseInt(timeStr, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @NonNull
    //从orange里面取出来的值转换成json array。
    private static JSONArray getArrayConfigReturnNoNullArray(String configKey){
        // Unlike readArrayConfigReturnNoNullArray, this fetches the plain string and parses it
        // with fastjson's JSONArray.parseArray. Empty text or malformed JSON yields an empty
        // array.
        JSONArray jsonArray = null;
        try {
            String strx = getConfig(configKey, "");
            if (!TextUtils.isEmpty(strx)) {
                jsonArray = JSONArray.parseArray(strx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonArray = ifArrayNullReturnEmptyArray(jsonArray);
        return jsonArray;
    }

    private static String getConfig(String key, String defaultValue) {
        // Returns defaultValue when the lookup throws.
        String strx = defaultValue;
        try {
            strx = RVProxy.get(RVConfigService.class).getConfig(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strx;
    }
    /**
     * mtop缓存的超时时间（秒）
     */

    public static long getMtopCacheTimeoutBySecond(){
        // Defaults to 60 when the key is missing or not a number.
        return readLongConfig("mtopCacheTimeBySecond", 60L);
    }

    public static boolean enableJSSandbox(String appId) {
        // The sandbox is on unless appId is in "disableJSSandboxList"; an absent list leaves it
        // on.
        boolean jsSandbox = true;
        try {
            JSONArray jsArray = readArrayConfigReturnNoNullArray("disableJSSandboxList");
            jsSandbox = !jsArray.contains(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsSandbox;
    }

    public static int miniAppBackWaitTime(){
        // A bad bucket returns 0, the same as the default. Text that is not an integer is logged
        // and also gives 0.
        if(isBadBucket()){
            return 0;
        }

        int result = 0;
        try {
            String miniAppBackWaitTimeStr = RVProxy.get(RVConfigService.class).getConfig("miniAppBackWaitTime", "0");
            RVLogger.e("Triver miniAppBackWaitTime: ", miniAppBackWaitTimeStr);
            result = Integer.parseInt(miniAppBackWaitTimeStr);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return result;
    }

    public static boolean useDownloaderV2() {
        boolean use = true;
        try {
            String useStr = RVProxy.get(RVConfigService.class).getConfig("useDownloaderV2", "true");
            use = !"false".equals(useStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return use;
    }

    public static boolean enableCloseNavAnim() {
        boolean enable = true;
        try {
            String enableStr = RVProxy.get(RVConfigService.class).getConfig("enableCloseNavAnim", "true");
            enable = !"false".equals(enableStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * Shared state written by makeBucketId. It is empty until then, which makes isBadBucket return
     * false.
     */
    public  static  String deviceId="";
    /**
     * Stays -1 until makeBucketId computes a bucket, and also stays -1 if the device id it obtains
     * is empty.
     */
    public static  int bucketId=-1;


    /**
     * Entries of "badBucketList" are matched against String.valueOf(bucketId), so buckets must be
     * listed as strings: "70" matches bucket 70, while a numeric 70 does not. The list is fetched
     * and parsed again on every call.
     */
    public static boolean isBadBucket(){
        try {
            if(TextUtils.isEmpty(deviceId)){
                return false;
            }
            JSONArray badBucketList = getArrayConfigReturnNoNullArray("badBucketList");
            if(badBucketList==null){
                return false;
            }
            if(badBucketList.contains(String.valueOf(bucketId))){
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();;
            return  false;
        }
    }

    /**
     * Derives a bucket from the device id hash as abs(hash % prime % count), or abs(hash % count)
     * when the prime is not positive. With hash 123456, prime 49993 and count 100: 123456 % 49993
     * = 23470, then 23470 % 100 = 70, giving bucket 70. Java's % keeps the hash's sign, so
     * Math.abs turns a hash of -7 into bucket 7.
     */
    public static void makeBucketId(Context context) {
        try {
            deviceId = UTDevice.getUtdid(context);
            if (!TextUtils.isEmpty(deviceId)) {
                int bucketPrimeNumber = bucketPrimeNumber();
                int bucketCount = bucketCount();
                // A bucket count of 0 makes % throw ArithmeticException. It is caught, which
                // leaves bucketId unchanged while deviceId is already set.
                if (bucketPrimeNumber <= 0) {
                    bucketId = Math.abs(deviceId.hashCode() % bucketCount);
                } else {
                    bucketId = Math.abs(deviceId.hashCode() % bucketPrimeNumber % bucketCount);
                }
                android.util.Log.e("Triver makeBucketId", "bucketPrimeNumber: " + bucketPrimeNumber + ", bucketCount: " + bucketCount);
                android.util.Log.e("Triver makeBucketId", "BucketId: " + bucketId);
            }
        }catch (Throwable e){
            RVLogger.e(TAG,e);
        }
    }

    /**
     * Falls back to 49993 when the key is missing or not an integer.
     */
    public static int bucketPrimeNumber(){
        int result = 49993;
        try {
            String bucketPrimeStr = RVProxy.get(RVConfigService.class).getConfig("bucketPrimeNumber", "49993");
            result = Integer.parseInt(bucketPrimeStr);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return result;
    }

    public static int bucketCount(){
        // With the default 100 buckets, bucketId ranges over 0..99.
        int result = 100;
        try {
            String bucketCountStr = RVProxy.get(RVConfigService.class).getConfig("bucketCount", "100");
            result = Integer.parseInt(bucketCountStr);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return result;
    }

    public static boolean enableIDEPush(){
        boolean enableIDE = true;
        try {
            String useStr = RVProxy.get(RVConfigService.class).getConfig("enableIDEPush", "true");
            enableIDE = !"false".equals(useStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enableIDE;
    }

    /**
     * An empty or absent list is replaced by one built-in app id, so only that app is enabled
     * until the remote list is non-empty.
     */
    public static boolean enableSecondaryPagePreload(App app){
        if(app == null){
            return  false;
        }
        String appId = app.getAppId();
        JSONArray configs = readArrayConfigReturnNoNullArray("secondaryPagePreloadAppIDList");
        if(configs == null || configs.size() <=0){
            configs = new JSONArray();
            configs.add("11509317");
        }
        return configs.contains(appId);
    }
    public static boolean enableBasicRenderPreload(){
        // With default true, only the exact text "true" keeps it on; any other text turns it off.
        return readBooleanConfig("enableBasicRenderPreload",true);
    }

    public static boolean enableBasicWorkerPreload(){
        return readBooleanConfig("enableBasicWorkerPreload",true);
    }

    public static JSONArray getPkgPreloadList(){
        // Parsed from the raw config string; it is never null, and an empty array means nothing is
        // listed.
        return getArrayConfigReturnNoNullArray("pkgPreloadList");
    }

    public static boolean enablePkgPreload() {
        boolean use = true;
        try {
            String useStr = RVProxy.get(RVConfigService.class).getConfig("enablePkgPreload", "true");
            use = !"false".equals(useStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return use;
    }

    /**
     * An opt-in switch: it is on only for the exact text "true", and a failure keeps false.
     */
    public static boolean enableOpenFromShopPageSubProcess() {
        boolean use = false;
        try {
            String useStr = RVProxy.get(RVConfigService.class).getConfig("enableOpenFromShopPageSubProcess", "false");
            use = "true".equals(useStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return use;
    }

    /**
     * Follows the same opt-in rule, under "allUseSubProcess".
     */
    public static boolean allUseSubProcess() {
        boolean use = false;
        try {
            String useStr = RVProxy.get(RVConfigService.class).getConfig("allUseSubProcess", "false");
            use = "true".equals(useStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return use;
    }

    public static boolean subProcessEnableRenderWorkerPreload() {
        boolean use = false;
        try {
            String useStr = RVProxy.get(RVConfigService.class).getConfig("subProcessEnableRenderWorkerPreload", "false");
            use = "true".equals(useStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return use;
    }
}
