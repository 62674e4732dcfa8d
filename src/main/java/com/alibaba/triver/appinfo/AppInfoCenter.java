/*
 * Resolves app and plugin metadata for the container. updateApp copies an UpdateAppParam into an
 * AppRequestParams and hands it to AppInfoCache with an asynchronous callback. On success it
 * optionally stores the models, applies vhost config and refreshes update times before reporting
 * them. On failure it tries a locally stored app model, then a template-assembled request, and
 * only then reports an UpdateAppException. updatePlugin works synchronously through
 * PluginInfoCenter and can fall back to a cached or config-provided model. The static helpers
 * merge the "triver_white_list_config" group with built-in lists of forwarded query parameters and
 * offline error codes.
 */
package com.alibaba.triver.appinfo;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.triver.appinfo.channel.AppInfoChannel2;
import com.alibaba.triver.appinfo.channel.SimpleAppInfoClient;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.config.AppInfoConfigHelper;
import com.alibaba.triver.appinfo.config.AppInfoMonitor;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.core.AppInfoCallback;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state beyond a constant tag, so one instance can serve concurrent updateApp
 * and updatePlugin calls; all per-request data lives in locals captured by the callback.
 */
public class AppInfoCenter implements IAppUpdater {

    private static final String LOG_TAG = "AppInfoCenter";
    
    @Override
    public void updateApp(final UpdateAppParam updateAppParam, @Nullable final UpdateAppCallback callback) {
        // A null parameter ends the call before any request or monitoring; the callback, if
        // present, gets onError with a null exception rather than a built UpdateAppException.
        if (updateAppParam == null) {
            if (callback != null) {
                UpdateAppException exception = null;
                callback.onError(exception);
            }
            return;
        }
        // Captured before parameters are built, so the launch timing reported by AppInfoMonitor
        // includes parameter building as well as the network round trip.
        final long startTime = System.currentTimeMillis();
        // 3. 设置参数
        final String appId;
        final String version;
        final AppRequestParams requestParams = new AppRequestParams();
        // appId and version stay null when no main package is requested; both later fallbacks in
        // onAppInfoLoaded require a non-empty appId, so such requests go straight to onError on
        // failure.
        if (null != updateAppParam.getRequestMainPackage()) {
            requestParams.mainRequest = new Pair<>(updateAppParam.getRequestMainPackage().first, updateAppParam.getRequestMainPackage().second);
            appId = requestParams.mainRequest.first;
            version = requestParams.mainRequest.second;
        } else {
            appId = null;
            version = null;
        }
        requestParams.extRequest = updateAppParam.getRequestApps();
        // For every appId except this literal, and only when extras exist, a params object is
        // built; it always carries "url" (possibly null) plus whitelisted values.
        if (!TextUtils.equals("66666692", appId) && updateAppParam.getExtras() != null) {
            String url = updateAppParam.getExtras().getString("ori_url");
            requestParams.oriUrl = url;
            JSONObject params = new JSONObject();
            params.put("url", url);
            // A null whitelist, returned when the optimization switch is closed, lets every
            // parameter through in both branches below.
            List<String> paramsWhiteList = getRequestParamsList();
            // A non-empty ori_url supplies parameters only from its query string and the extras
            // bundle is ignored; otherwise every extras key is stringified. Example: a query of
            // nbsv=1&foo=2 with the default whitelist yields params {url, nbsv:"1"}.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Set<String> paramNames = uri.getQueryParameterNames();
                for (String key : paramNames) {
                    // Empty parameter names are skipped so they never become keys in params.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String value = uri.getQueryParameter(key);
                    if (value != null && (paramsWhiteList == null || paramsWhiteList.contains(key))) {
                        params.put(key, value);
                    }
                }
            } else {
                for (String key : updateAppParam.getExtras().keySet()) {
                    Object value = updateAppParam.getExtras().get(key);
                    if (value != null && (paramsWhiteList == null || paramsWhiteList.contains(key))) {
                        params.put(key, value.toString());
                    }
                }
            }
            requestParams.params = params;
            requestParams.startParams = updateAppParam.getExtras();
        }
        // The scene name becomes the request type; any scene other than ONLINE marks the request
        // notOnline, and only TRIAL sets needCache, which onAppListLoaded reads to persist the
        // result early.
        if (updateAppParam.getQueryScene() != null) {
            requestParams.mainRequestType = updateAppParam.getQueryScene().name();
        }
        if (updateAppParam.getQueryScene() != null && updateAppParam.getQueryScene() != AppInfoScene.ONLINE) {
            requestParams.notOnline = true;
            requestParams.needCache = updateAppParam.getQueryScene() == AppInfoScene.TRIAL;// 体验版需要提前缓存下来
        }
        // 4. 请求
        final String logMessage = "get appInfo from net. request appId:" + appId + " version:" + version;
            // The callback runs later, so it relies only on final locals: appId, version,
            // startTime, logMessage, requestParams and the caller's callback.
            AppInfoCache.requestAppInfo(requestParams, new AppInfoCallback() {
                        @Override
                        public void onAppListLoaded(String requestSchedule, List<AppModel> appModelList) {
                            RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS",
                                    logMessage, "AppInfo", appId, null, null);
                            long endTime = System.currentTimeMillis();
                            // A storage failure is logged and swallowed so that it cannot prevent
                            // the caller from receiving the loaded models.
                            try {
                                if (requestParams.needCache) {
                                    RVProxy.get(RVAppInfoManager.class).saveAppModelList(appModelList);// 需要提前缓存下来的数据
                                }
                            } catch (Exception e) {
                                RVLogger.e(LOG_TAG, "saveAppModelList error", e);
                            }
                            // Vhost config and update times are applied only when someone is
                            // listening; null entries are skipped in the loop but the list is
                            // passed to onSuccess unchanged.
                            if (callback != null) {
                                for (AppModel appModel : appModelList) {
                                    if (null == appModel) {
                                        continue;
                                    }
                                    AppInfoConfigHelper.applyVHost(appModel.getAppInfoModel());
                                    RVProxy.get(RVAppInfoManager.class).refreshUpdateTime(appModel.getAppId(), System.currentTimeMillis());
                                }
                                callback.onSuccess(appModelList);
                            }
                            // endTime was taken before saving and notifying, so the tracked
                            // duration excludes storage and callback work.
                            AppInfoMonitor.trackLaunchSuccess(appId, version, requestSchedule, startTime, endTime, updateAppParam.getExtras());
                        }

                        @Override
                        public void onAppInfoLoaded(String requestSchedule, String errorCode, String errorMsg, JSONObject extraData) {
                            // Failure is logged and tracked before any fallback runs, so a launch
                            // rescued by a local or template model is still recorded as a network
                            // error.
                            long endTime = System.currentTimeMillis();
                            Map<String, Object> arg = new HashMap<>();
                            arg.put("errorCode", errorCode);
                            arg.put("errorMsg", errorMsg);
                            RVProxy.get(RVMonitor.class).errorLog("APP_INFO_FAIL",
                                    logMessage, "AppInfo", appId, null, arg);
                            AppInfoMonitor.trackLaunchError(appId, version, requestSchedule, startTime, endTime, errorCode, errorMsg, updateAppParam.getExtras());
                            // Without a callback nothing below runs. Otherwise the order is: local
                            // model for offline error codes, then template assembly, then onError
                            // if neither returns early.
                            if (callback != null) {
                                // apk启动，当网络错误时，尝试取本地包启动
                                if (!AppInfoConfigHelper.isCloseOfflineOpen() && getOfflineErrorCodes().contains(errorCode)
                                        && !TextUtils.isEmpty(appId)) {
                                    // The local lookup uses only appId, so whatever stored version
                                    // RVAppInfoManager returns is handed back as the sole result.
                                    AppInfoQuery q = new AppInfoQuery(appId);
                                    AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(q);
                                    if (appModel != null) {
                                        callback.onSuccess(Collections.singletonList(appModel));
                                        return;
                                    }
                                }
                                // Template assembly issues a second, synchronous request on this
                                // callback's thread, reusing the same requestParams; templateId is
                                // read from ori_url only for tracking.
                                if (!AppInfoConfigHelper.isCloseAssembleAppInfo() && AppInfoConfigHelper.isTemplateErrorCode
                                        (errorCode)
                                        && !TextUtils.isEmpty(appId)) { // 命中模板组装
                                    AppInfoChannel2 channel = new SimpleAppInfoClient();
                                    String templateId = "";
                                    String url = requestParams.oriUrl;
                                    if (!TextUtils.isEmpty(url)) {
                                        Uri uri = Uri.parse(url);
                                        templateId = uri.getQueryParameter("templateId");
                                    }
                                    CommonResponse<List<TriverAppModel>, JSONObject> response = channel.request(requestParams);
                                    List<AppModel> triverAppModelList;
                                    // Success needs the success flag plus a non-empty list; the
                                    // TriverAppModel items are copied into a List<AppModel>
                                    // because onSuccess takes that type.
                                    if (response != null && response.success && response.successData != null &&
                                            !response.successData.isEmpty()) {
                                        triverAppModelList = new ArrayList<AppModel>();
                                        for (TriverAppModel model : response.successData) {
                                            triverAppModelList.add(model);
                                        }
                                        callback.onSuccess(triverAppModelList);
                                        AppInfoMonitor.trackSimpleAppInfo(true, appId, url, templateId, null, null);
                                        return;
                                    } else {
                                        // Missing error fields are normalized before tracking;
                                        // after this branch control falls through to the generic
                                        // onError below.
                                        String errCode = null;
                                        String errMsg = null;
                                        if (response != null) {
                                            errCode = TextUtils.isEmpty(response.errorCode) ? "UNKNOWN_ERROR" : response.errorCode;
                                            errMsg = TextUtils.isEmpty(response.errorMsg) ? "unknown error" : response.errorMsg;
                                        } else {
                                            errCode = "UNKNOWN_ERROR";
                                            errMsg = "unknown error";
                                        }

                                        AppInfoMonitor.trackSimpleAppInfo(false, appId, url, templateId, errCode, errMsg);
                                    }
                                }
                                // Only keys whose string value is non-empty are kept; errorExtra
                                // stays null when the server sent no extra data.
                                Map<String, String> errorExtra = null;
                                if (extraData != null) {
                                    errorExtra = new HashMap<>();
                                    for (String key : extraData.keySet()) {
                                        String value = extraData.getString(key);
                                        if (!TextUtils.isEmpty(value)) {
                                            errorExtra.put(key, value);
                                        }
                                    }
                                }
                                // An empty code is replaced so the exception always carries a
                                // usable code.
                                if (TextUtils.isEmpty(errorCode)) {
                                    errorCode = "ERR_UNKNOWN_ERROR";
                                }
                                UpdateAppException exception = new UpdateAppException(
                                        errorCode, errorMsg, errorExtra);
                                callback.onError(exception);
                            }
                        }
                    });
    }

    @Override
    public void updatePlugin(UpdatePluginParam updatePluginParam, @Nullable UpdatePluginCallback updatePluginCallback) {

        // hostAppId must be non-null but may be empty, whereas pluginId must be non-empty;
        // failures here skip all monitoring.
        if (updatePluginParam == null || updatePluginParam.getHostAppId() == null || TextUtils.isEmpty(updatePluginParam.getPluginId())) {
            if (updatePluginCallback != null){
                UpdateAppException exception = new UpdateAppException("ERR_PARAMS_EMPTY", "缺少必要的参数");
                updatePluginCallback.onError(exception);
            }
            return;
        }
        long startTime = System.currentTimeMillis();
        String hostAppId = updatePluginParam.getHostAppId();
        String pluginId = updatePluginParam.getPluginId();
        String pluginVersion = updatePluginParam.getRequiredVersion();
        App app = updatePluginParam.getApp();
        HashMap<String,String> errorInfo = new HashMap<>();
        // Blocks the calling thread. errorInfo is read below for its "errorCode" and "errorMsg"
        // entries and is later passed to trackPluginInfo.
        PluginModel pluginModel = PluginInfoCenter.requestPluginModel(hostAppId, pluginId, pluginVersion, app, updatePluginParam.getApiContext(), errorInfo);
        if (pluginModel == null) {
            if (updatePluginCallback != null){
                String errorCode = "";
                String errorMsg = "";
                if(!errorInfo.isEmpty()){
                    errorCode = errorInfo.get("errorCode");
                    errorMsg = errorInfo.get("errorMsg");
                }
                // Either field left empty by errorInfo defaults to "ERR_UNKNOWN_ERROR", so the
                // message also falls back to the code string.
                errorCode = !TextUtils.isEmpty(errorCode) ? errorCode : "ERR_UNKNOWN_ERROR";
                errorMsg = !TextUtils.isEmpty(errorMsg) ? errorMsg : "ERR_UNKNOWN_ERROR";
                // Built before the fallback decision so both error branches report the same
                // exception.
                UpdateAppException exception = new UpdateAppException(errorCode, errorMsg);
                // 从本地兜底
                if (!AppInfoConfigHelper.isClosePluginInfoBackUp() && AppInfoConfigHelper.isPluginInfoErrorCode(errorCode)) {
                    // Runs only when backup is enabled and the code is whitelisted; a fallback
                    // model is returned as success but is not saved through savePluginModelList.
                    PluginModel plugin = loadPluginModelFallback(pluginId, pluginVersion, hostAppId);
                    if (plugin != null) {
                        updatePluginCallback.onSuccess(plugin);
                    } else {
                        updatePluginCallback.onError(exception);
                    }
                } else {
                    // A code outside the whitelist is still tracked as a failed backup attempt
                    // with reason INVALID_ERROR_CODE.
                    RVLogger.d(LOG_TAG, "errorCode not match");
                    AppInfoMonitor.trackPluginInfoBackUp(false, pluginId, pluginVersion, hostAppId, "INVALID_ERROR_CODE", "error code isn't in white list");
                    updatePluginCallback.onError(exception);
                }
            }
        } else {
            try {
                // Saving failures are swallowed so the fetched model still reaches the caller.
                RVProxy.get(RVPluginResourceManager.class).savePluginModelList(Collections.singletonList(pluginModel));
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "savePluginModelList error", e);
            }
            if (updatePluginCallback != null){
                updatePluginCallback.onSuccess(pluginModel);
            }
        }
        // Measured after the callbacks return, so coast includes callback execution; this tracking
        // runs for every request that passed validation, successful or not.
        long endTime = System.currentTimeMillis();
        long coast = endTime - startTime;
        RVLogger.d(LOG_TAG, "pluginModel request coast:" + coast);
        AppInfoMonitor.trackPluginInfo(pluginId, pluginVersion, app, errorInfo, pluginModel, coast, AppInfoStrategy.SYNC_LOAD);
    }

    /**
     * Returns null when the optimization switch is closed, which callers treat as no filtering.
     * The config value must be a JSON string array; it is merged with the defaults, e.g. ["spm"]
     * gives [spm, nbsn, nbsource, nbsv, query]. An empty value, a parse error or a null parse
     * result falls back to the defaults.
     */
    public static List<String> getRequestParamsList() {
        if (TROrangeController.closeAppInfoParamsOptimization()) {
            return null;
        }
        // Arrays.asList gives a fixed-size list, so callers of the default branch must not add to
        // it.
        List<String> defaultRequestParamsList = Arrays.asList("nbsn", "nbsource", "nbsv", "query");

        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
        if (configs != null) {
            String paramsListStr = configs.get("requestParamsList");
            if (!TextUtils.isEmpty(paramsListStr)) {
                try {
                    List<String> paramsList = JSON.parseObject(paramsListStr, new TypeReference<List<String>>() {}, new Feature[0]);
                    if (paramsList != null){
                        paramsList.addAll(defaultRequestParamsList);
                        return paramsList;
                    }
                } catch (Exception e) {
                    RVLogger.e(LOG_TAG, "getRequestParamsList parse error", e);
                }
            }
        }
        return defaultRequestParamsList;
    }

    /**
     * Same merge rule as getRequestParamsList, but never returns null. The config group is read on
     * every call, so a config change takes effect at the next failed request without restart.
     */
    public static List<String> getOfflineErrorCodes() {
        // "101" is matched as a plain string against the server error code, like the named codes.
        List<String> defaultErrors = Arrays.asList("ANDROID_SYS_NO_NETWORK", "ANDROID_SYS_NETWORK_ERROR",
                "ANDROID_SYS_MTOP_APICALL_ASYNC_TIMEOUT", "ANDROID_SYS_JSONDATA_PARSE_ERROR", "101");
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
        if (configs != null) {
            String offlineErrorCodeListString = configs.get("offlineErrorCodeList");
            if (!TextUtils.isEmpty(offlineErrorCodeListString)) {
                try {
                    List<String> errorCodeList = JSON.parseObject(offlineErrorCodeListString, new TypeReference<List<String>>() {}, new Feature[0]);
                    if (errorCodeList != null){
                        errorCodeList.addAll(defaultErrors);
                        return errorCodeList;
                    }
                } catch (Exception e) {
                    RVLogger.e(LOG_TAG, "getOfflineErrorCode parse error", e);
                }
            }
        }
        return defaultErrors;
    }

    /**
     * Tries the PluginInfoCenter cache first and only then the config helper; the source label is
     * used only for the debug log.
     */
    private static PluginModel loadPluginModelFallback(String pluginId, String pluginVersion, String hostAppId) {
        String source = "orange";
        PluginModel plugin = PluginInfoCenter.getCachedPluginModel(pluginId, pluginVersion);
        if (plugin == null) {
            plugin = AppInfoConfigHelper.getPluginInfo(pluginId, pluginVersion);
        } else {
            source = "cache";
        }
        if (plugin != null) {
            RVLogger.d(LOG_TAG, "request pluginModel from " + source);
            // Success and failure of the backup are both reported, so the monitor sees every
            // fallback attempt.
            AppInfoMonitor.trackPluginInfoBackUp(true, pluginId, pluginVersion, hostAppId, null, null);
        } else {
            RVLogger.d(LOG_TAG, "request pluginModel from local failed");
            AppInfoMonitor.trackPluginInfoBackUp(false, pluginId, pluginVersion, hostAppId, "BACKUP_FAILED", "can't match local backup");
        }
        return plugin;
    }
}
