/*
 * Preloads plugin packages for a running mini app through two bridge actions and reports each
 * plugin's outcome as its own event. The bridge callback is used only for early rejections.
 * preloadPluginBatch takes "id@version" strings and asks an IAppUpdater for each plugin's model.
 * preloadPluginPkgBatch takes full plugin records from the caller, checks their expiry, their
 * relation to the host app or template and, unless config turns it off, a signature, then decodes
 * the model itself. Both run as background tasks that end in downloadAndLoadPlugin, which
 * downloads and installs when needed, attaches the package to the app's resource context and
 * reports through a PluginPreloadCallback via notifySuccess or notifyFailure.
 */
package com.alibaba.triver.bridge;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginParam;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoMonitor;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.utils.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Bridge extension that preloads mini-app plugins.
 */
public class PluginBridgeExtension implements BridgeExtension {

    /**
     * Used only by the logs in preloadPluginPkgBatch; downloadAndLoadPlugin logs under the literal
     * class name instead.
     */
    private static final String TAG = "PluginBridge";

    /**
     * Error codes go into the "errorId" field of per-plugin events, or into a bridge error
     * response for early rejections; -1 to -4 mark the stage of the shared update, download,
     * install and attach path.
     */
    public static final int ERROR_PLUGIN_INFO_REQUEST_ERROR = -1;
    public static final String ERROR_PLUGIN_INFO_REQUEST_ERROR_TEXT = "plugin info request error.";
    public static final int ERROR_PLUGIN_DOWNLOAD = -2;
    public static final String ERROR_PLUGIN_DOWNLOAD_TEXT = "plugin download failed";
    public static final int ERROR_PLUGIN_INSTALL = -3;
    public static final String ERROR_PLUGIN_INSTALL_TEXT = "plugin install failed";
    public static final int ERROR_PLUGIN_LOAD = -4;
    public static final String ERROR_PLUGIN_LOAD_TEXT = "plugin package load failed";
    /**
     * Codes -6 and below come only from the per-item checks in preloadPluginPkgBatch, except -7,
     * which also rejects a call that has no running app.
     */
    public static final int ERROR_PLUGIN_PRELOAD_EXPIRED = -6;
    public static final int ERROR_UNSUPPORTED_RUNTIME = -7;
    public static final int ERROR_UNKNOWN_RELATION = -8;
    public static final int ERROR_APPID_VERIFY = -9;
    public static final int ERROR_TEMPLATEID_VERIFY = -10;

    /**
     * Reported when an item's "pluginData" is missing or empty.
     */
    public static final int ERROR_EMPTY_PLUGIN_DATA = -11;

    /**
     * Shared by every signature failure; only the error message tells the cases apart.
     */
    public static final int ERROR_SIGN_VERIFY = -12;

    /**
     * Reported when "pluginData" cannot be Base64-decoded or parsed into a PluginModel.
     */
    public static final int ERROR_PLUGIN_PARSE = -13;


    /**
     * The class has no instance fields, so there is nothing to set up here or release in
     * onFinalized.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }


    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Receives exactly one call per plugin that reaches an outcome. startTime is passed through so
     * the pkg-batch listener can hand it to AppInfoMonitor; the plain batch listener ignores it.
     */
    public interface PluginPreloadCallback {

        void onSuccess2(String pluginId, long startTime);

        void onFailed2(String pluginId, long startTime, int errorCode, String errorMessage);
    }

    /**
     * 预加载小程序插件
     */
    @ActionFilter
    public void preloadPluginBatch(@BindingApiContext ApiContext apiContext,
                                 @BindingNode(App.class) App app, @BindingCallback BridgeCallback callback,
                                 @BindingParam("pluginInfos") JSONArray pluginInfos) {
        // A missing or empty array ends the call with a bridge error. Past the checks in this
        // method, results leave only as "preloadPluginBatchCallBack" events.
        if (pluginInfos == null || pluginInfos.size() == 0) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_PLUGIN_INFO_REQUEST_ERROR, "No plugin info"));
            return;
        }
        // Taken once for the whole batch, so every event here carries the same start time, unlike
        // preloadPluginPkgBatch, which stamps each item.
        final long startTime = System.currentTimeMillis();
        // Parsing drops malformed entries, so a non-empty array can still give an empty set; hence
        // the second check. Example: ["a@1", 5, "b"] yields only ("a","1").
        final Set<Pair<String, String>> pluginInfoSet = parsePluginInfos(pluginInfos);

        if (pluginInfoSet.size() == 0) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_PLUGIN_INFO_REQUEST_ERROR, "No plugin info"));
            return;
        }

        // Wraps each outcome as {"data":{...}}. Success carries only pluginId; failure adds
        // errorId and errorMessage.
        final PluginPreloadCallback preloadCallback = new PluginPreloadCallback() {

            @Override
            public void onSuccess2(String pluginId, long startTime) {
                JSONObject apiDataParam = new JSONObject();
                apiDataParam.put("pluginId", pluginId);
                JSONObject dataParam = new JSONObject();
                dataParam.put("data", apiDataParam);
                apiContext.sendEvent("preloadPluginBatchCallBack", dataParam, null);
            }


            @Override
            public void onFailed2(String pluginId, long startTime, int errorCode, String errorMessage) {
                JSONObject apiDataParam = new JSONObject();
                apiDataParam.put("pluginId", pluginId);
                apiDataParam.put("errorId", errorCode);
                apiDataParam.put("errorMessage", errorMessage);
                JSONObject dataParam = new JSONObject();
                dataParam.put("data", apiDataParam);
                apiContext.sendEvent("preloadPluginBatchCallBack", dataParam, null);
            }
        };
        // Each plugin gets its own update request, so one plugin's failure does not stop the
        // others in the loop.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // One updater, built from the host app's id and start params, serves every plugin
                // in the set.
                final IAppUpdater appUpdater = AppUpdaterFactory.createUpdater(app.getAppId(), app.getStartParams());
                for (Pair<String, String> pluginInfo : pluginInfoSet) {
                    final String pluginId = pluginInfo.first;
                    final String version = pluginInfo.second;
                    UpdatePluginParam updatePluginParam = new UpdatePluginParam(app.getAppId(), pluginId);
                    updatePluginParam.setApp(app);
                    // The version comes from the part after "@". onSuccess writes it onto the
                    // returned model again, so later steps see the requested version.
                    updatePluginParam.setRequiredVersion(version);
                    updatePluginParam.setApiContext(apiContext);
                    appUpdater.updatePlugin(updatePluginParam, new UpdatePluginCallback() {
                        @Override
                        public void onSuccess(PluginModel model) {
                            model.setRequireVersion(version);
                            // Events on this path use the model's own appId as the plugin id, not
                            // the id parsed from the request string.
                            downloadAndLoadPlugin(model.getAppId(), model, app, startTime, preloadCallback);
                        }

                        @Override
                        public void onError(UpdateAppException e) {
                            // A failed info request is reported under the id parsed from the
                            // request string.
                            notifyFailure(pluginId, startTime, ERROR_PLUGIN_INFO_REQUEST_ERROR, ERROR_PLUGIN_INFO_REQUEST_ERROR_TEXT, preloadCallback);
                        }
                    });
                }
            }
        };
        // Runs on the NETWORK executor when one is registered, or else on a plain new thread.
        // Either way the bridge call returns at once and the blocking download wait stays off the
        // caller's thread.
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        if (executorService != null) {
            executorService.getExecutor(ExecutorType.NETWORK).execute(loadTask);
        } else {
            new Thread(loadTask).start();
        }
    }

    private Set<Pair<String, String>> parsePluginInfos(JSONArray pluginInfos) {
        Set<Pair<String, String>> pluginInfoSet = new HashSet<>();
        for (Object obj :  pluginInfos) {
            if (obj instanceof String) {
                String pluginAndVersion = (String) obj;
                String[] array = pluginAndVersion.split("@");
                if (array.length == 2) {
                    String pluginId = array[0];
                    String version = array[1];
                    pluginInfoSet.add(new Pair<String, String>(pluginId, version));
                }
            }
        }
        return pluginInfoSet;
    }

    /**
     * Reports exactly one outcome for the model. When a download is needed, it blocks the current
     * thread until download and install finish, so in the pkg-batch loop the items are processed
     * one after another.
     */
    private void downloadAndLoadPlugin(final String pluginId, final PluginModel model, final App app, final long startTime, final PluginPreloadCallback callback) {
        final RVPluginResourceManager resourceManager = RVProxy.get(RVPluginResourceManager.class);
        // A null model is reported as a load failure under the caller's pluginId.
        if (model == null) {
            notifyFailure(pluginId, startTime, ERROR_PLUGIN_LOAD, "插件信息为空", callback);
            return;
        }
        RVLogger.e("PluginBridgeExtension", Thread.currentThread().getId() + " get pluginModel : " + model.getAppId());
        // If the resource manager already has the plugin, download and install are skipped and the
        // package is attached at once.
        if (!resourceManager.isAvailable(Collections.singletonList(model))) {
            //download plugin, then block until download and install have finished
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            resourceManager.downloadPlugins(Collections.singletonList(model), new PluginDownloadCallback() {
                @Override
                public void onSuccess() {
                    RVLogger.e("PluginBridgeExtension", Thread.currentThread().getId() + " download success : " + model.getAppId());
                    // Install is started only from the download success callback, so the two steps
                    // always run in that order.
                    resourceManager.installPlugins(Collections.singletonList(model), new PluginInstallCallback() {
                        @Override
                        public void onSuccess(List<Pair<PluginModel, String>> pluginModels) {
                            // A successful install still needs a package to attach; if none can be
                            // built, the failure is reported as a load error (-4), not an install
                            // error.
                            if (attachPluginPackage(model, app)) {
                                RVLogger.e("PluginBridgeExtension", Thread.currentThread().getId() + " install success pluginModel : " + model.getAppId());
                                notifySuccess(pluginId, startTime, callback);
                            } else {
                                notifyFailure(pluginId, startTime, ERROR_PLUGIN_LOAD, ERROR_PLUGIN_LOAD_TEXT, callback);
                            }
                            // The count-down comes after the notify, so the plugin's event is sent
                            // before the waiting thread moves on.
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            notifyFailure(pluginId, startTime, ERROR_PLUGIN_INSTALL, ERROR_PLUGIN_INSTALL_TEXT, callback);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSingleFailed(PluginModel pluginModel, int i, String s) {

                        }
                    });
                }

                @Override
                public void onFailed(int i, String s) {
                    notifyFailure(pluginId, startTime, ERROR_PLUGIN_DOWNLOAD, ERROR_PLUGIN_DOWNLOAD_TEXT, callback);
                    countDownLatch.countDown();
                }

                @Override
                public void onSingleFailed(PluginModel pluginModel, int i, String s) {
                }
            });
            try {
                // Waits with no timeout. On interrupt it prints the stack trace and returns
                // without waiting further.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // The plugin is already available, so attaching happens right here on the calling
            // thread.
            if (attachPluginPackage(model, app)) {
                notifySuccess(pluginId, startTime, callback);
            } else {
                notifyFailure(pluginId, startTime, ERROR_PLUGIN_LOAD, ERROR_PLUGIN_LOAD_TEXT, callback);
            }
        }
    }

    /**
     * Finds the host app's ResourceContext by appId and asks the PackageQueryPoint bound to the
     * app node to build the plugin package. A built package is attached to the global
     * ResourcePackagePool and then registered on the context by the plugin's appId. Returns false
     * only when no package was built.
     */
    private boolean attachPluginPackage(PluginModel model, App app) {
        ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        PackageQueryPoint packageQueryPoint = ExtensionPoint.as(PackageQueryPoint.class).node(app).create();
        ResourcePackage resourcePackage = packageQueryPoint.createPluginPackage(model, resourceContext);
        if (null != resourcePackage) {
            ResourcePackagePool.getInstance().attach(resourcePackage);
            resourceContext.attachResourcePackage(model.getAppId());
            return true;
        }
        return false;
    }

    /**
     * The null check lets callers pass no listener; both actions in this class always pass one.
     */
    private void notifySuccess(String pluginId, long startTime, PluginPreloadCallback callback) {
        if (callback != null) {
            callback.onSuccess2(pluginId, startTime);
        }
    }

    private void notifyFailure(String pluginId, long startTime, int errorCode, String errorMessage, PluginPreloadCallback callback) {
        if (callback != null) {
            callback.onFailed2(pluginId, startTime, errorCode, errorMessage);
        }
    }


    /**
     * 预加载小程序插件，插件信息由调用方直接传入
     */
    @ActionFilter
    public void preloadPluginPkgBatch(@BindingApiContext ApiContext apiContext,
                                   @BindingNode(App.class) App app, @BindingCallback BridgeCallback callback,
                                   @BindingParam("pluginPkgInfos") JSONArray pluginInfos) {
        // Early rejections (an empty array or no app) answer through the bridge callback. After
        // that, results come only as "preloadPluginPkgBatchCallBack" events.
        if (pluginInfos == null || pluginInfos.size() == 0) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_PLUGIN_INFO_REQUEST_ERROR, "No plugin info"));
            return;
        }
        if (app == null) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_UNSUPPORTED_RUNTIME, "Your app is not running!"));
            return;
        }

        // The host appId is matched against relationId for "app" relations and passed to
        // AppInfoMonitor in both listener methods.
        final String hostAppId = app.getAppId();
        if (TextUtils.isEmpty(hostAppId)) {
            callback.sendBridgeResponse(BridgeResponse.newError(ERROR_UNSUPPORTED_RUNTIME, "Your app is not running？"));
        }

        // Besides the event, which includes an explicit "success" flag, each outcome is recorded
        // through AppInfoMonitor. The sign-check trackers are called for every outcome, including
        // failures that have nothing to do with signing.
        final PluginPreloadCallback preloadCallback = new PluginPreloadCallback() {

            @Override
            public void onSuccess2(String pluginId, long startTime) {
                JSONObject apiDataParam = new JSONObject();
                apiDataParam.put("pluginId", pluginId);
                apiDataParam.put("success", true);
                JSONObject dataParam = new JSONObject();
                dataParam.put("data", apiDataParam);
                apiContext.sendEvent("preloadPluginPkgBatchCallBack", dataParam, null);
                AppInfoMonitor.trackPluginSignCheckSuccess(hostAppId, pluginId, startTime);
            }


            @Override
            public void onFailed2(String pluginId, long startTime, int errorCode, String errorMessage) {
                JSONObject apiDataParam = new JSONObject();
                apiDataParam.put("pluginId", pluginId);
                apiDataParam.put("success", false);
                apiDataParam.put("errorId", errorCode);
                apiDataParam.put("errorMessage", errorMessage);
                JSONObject dataParam = new JSONObject();
                dataParam.put("data", apiDataParam);
                apiContext.sendEvent("preloadPluginPkgBatchCallBack", dataParam, null);
                // The code is sent as text, so -12 becomes "-12".
                AppInfoMonitor.trackPluginSignCheckError(hostAppId, pluginId, startTime, errorCode + "", errorMessage);
            }
        };
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // appId keeps the last parsed value between iterations. A non-object entry is
                // therefore reported under the previous entry's appId, or under "undefine" when it
                // comes first.
                String templateId = "undefine";
                String appId = "undefine";
                for (Object pluginInfo : pluginInfos) {
                    // Stamped per item, so each item's time covers only its own checks and load.
                    final long startTime = System.currentTimeMillis();
                    if (!(pluginInfo instanceof JSONObject)) {
                        notifyFailure(appId, startTime, ERROR_PLUGIN_INFO_REQUEST_ERROR, "本地化插件信息异常", preloadCallback);
                        continue;
                    }
                    JSONObject infoObject = (JSONObject)pluginInfo;
                    // The item's appId is used as the plugin id in every event for that item.
                    appId = infoObject.getString("appId");
                    String encodedData = infoObject.getString("pluginData");

                    if (TextUtils.isEmpty(encodedData)) {
                        RVLogger.e(TAG, "plugin " + appId + " 插件信息为空" + infoObject.toJSONString());
                        notifyFailure(appId, startTime, ERROR_EMPTY_PLUGIN_DATA, "插件信息为空", preloadCallback);
                        continue;
                    }

                    // validTime is compared with the current epoch milliseconds. getLongValue
                    // gives 0 for a missing field, so an item without validTime always counts as
                    // expired.
                    long validTime = infoObject.getLongValue("validTime");
                    if (validTime < System.currentTimeMillis()) {
                        //已过期
                        RVLogger.e(TAG, "plugin " + appId + " 插件信息已过期:" + infoObject.toJSONString());
                        notifyFailure(appId, startTime, ERROR_PLUGIN_PRELOAD_EXPIRED, "插件信息已过期", preloadCallback);
                        continue;
                    }

                    // An "app" relation requires relationId to equal the host appId. A "template"
                    // relation requires it to equal the template id from the app's AppModel. Any
                    // other relationType, including a missing one, is rejected as -8.
                    String relationType = infoObject.getString("relationType");
                    String relationId = infoObject.getString("relationId");
                    if ("app".equals(relationType)) {
                        if (!TextUtils.equals(hostAppId, relationId)) {
                            //不是同一个appId
                            RVLogger.e(TAG, "plugin " + appId + " relationId is " + relationId);
                            notifyFailure(appId, startTime, ERROR_APPID_VERIFY, "appId校验失败", preloadCallback);
                            continue;
                        }
                    } else if ("template".equals(relationType)) {
                        AppModel appModel = app.getData(AppModel.class);
                        if (appModel != null
                                && appModel.getAppInfoModel() != null
                                && appModel.getAppInfoModel().getTemplateConfig() != null) {
                            templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                        }
                        if (!TextUtils.equals(templateId, relationId)) {
                            RVLogger.e(TAG, "plugin " + appId + " relationId is " + relationId);
                            notifyFailure(appId, startTime, ERROR_TEMPLATEID_VERIFY, "templateId校验失败", preloadCallback);
                            continue;
                        }
                    } else {
                        RVLogger.e(TAG, "plugin " + appId + " relationType is " + relationType);
                        notifyFailure(appId, startTime, ERROR_UNKNOWN_RELATION, "未知的relationType", preloadCallback);
                        continue;
                    }
                    // Checks run in this order: signMap present, its "triver" entry present,
                    // signMethod exactly "aes128", sign non-empty, then sign equal to the locally
                    // computed value. The first failure ends the item.
                    if (!skipPluginSign()) {
                        JSONObject signMap = infoObject.getJSONObject("signMap");
                        if (signMap == null) {
                            RVLogger.e(TAG, "plugin " + appId + " 未找到签名信息");
                            notifyFailure(appId, startTime, ERROR_SIGN_VERIFY, "未找到签名信息", preloadCallback);
                            continue;
                        }
                        JSONObject tRiverSignObject = signMap.getJSONObject("triver");
                        if (tRiverSignObject == null) {
                            RVLogger.e(TAG, "plugin " + appId + " 未找到签名信息");
                            notifyFailure(appId, startTime, ERROR_SIGN_VERIFY, "未找到签名信息", preloadCallback);
                            continue;
                        }
                        String signMethod = tRiverSignObject.getString("signMethod");
                        if (!"aes128".equals(signMethod)) {
                            RVLogger.e(TAG, "plugin " + appId + " 不能识别的签名类型");
                            notifyFailure(appId, startTime, ERROR_SIGN_VERIFY, "不能识别的签名类型", preloadCallback);
                            continue;
                        }
                        String signData = tRiverSignObject.getString("sign");
                        if (TextUtils.isEmpty(signData)) {
                            RVLogger.e(TAG, "plugin " + appId + " 未找到签名信息");
                            notifyFailure(appId, startTime, ERROR_SIGN_VERIFY, "未找到签名信息", preloadCallback);
                            continue;
                        }

                        // The signed input is every top-level key except signMap, ordered by
                        // SignUtils.sortKeys and written as "key=value" with the value's string
                        // form. Adding or changing any top-level field therefore changes the
                        // expected sign.
                        Set<String> keys = infoObject.keySet();
                        keys.remove("signMap");
                        List<String> keyList = SignUtils.sortKeys(keys);
                        List<String> signParamList = new ArrayList<>();
                        for (String key : keyList) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(key).append("=").append(infoObject.get(key));
                            signParamList.add(sb.toString());
                        }
                        // Must match the supplied sign exactly; TextUtils.equals compares the text
                        // character by character.
                        String localSignStr = SignUtils.sign(signParamList);
                        if (!TextUtils.equals(signData, localSignStr)) {
                            RVLogger.e(TAG, "plugin " + appId + " 签名校验失败");
                            notifyFailure(appId, startTime, ERROR_SIGN_VERIFY, "签名校验失败", preloadCallback);
                            continue;
                        }
                    } else {
                        RVLogger.d(TAG, "plugin " + appId + " skip sign checking!");
                    }
                    PluginModel model = null;
                    try {
                        // pluginData must be Base64 (NO_WRAP) of UTF-8 JSON for a PluginModel. A
                        // decode or parse exception is logged and leaves model null, and so does
                        // an empty decoded result; all of these end as -13.
                        byte[] pluginDataBytes = Base64.decode(encodedData, Base64.NO_WRAP);
                        if (pluginDataBytes != null && pluginDataBytes.length > 0) {
                            String pluginData = new String(pluginDataBytes, "utf-8");
                            model = JSON.parseObject(pluginData, PluginModel.class);
                        }
                    } catch (Exception e) {
                        RVLogger.e(TAG, "plugin " + appId + " 插件对象解析失败");
                    }
                    if (model == null) {
                        notifyFailure(appId, startTime, ERROR_PLUGIN_PARSE, "插件信息解析失败", preloadCallback);
                        continue;
                    }
                    // The model is stored in PluginInfoCenter before loading, whether or not the
                    // load then succeeds.
                    PluginInfoCenter.savePluginInfo(model);
                    downloadAndLoadPlugin(appId, model, app, startTime, preloadCallback);
                }
            }
        };
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        if (executorService != null) {
            executorService.getExecutor(ExecutorType.NETWORK).execute(loadTask);
        } else {
            new Thread(loadTask).start();
        }
    }

    /**
     * Reads key "skipPluginSign" from config group "triver_common_config". Only the exact text
     * "true" skips verification; "TRUE", an empty value, a missing key or a null map all keep it
     * on. It is read again for every item, so a config change during a batch applies to the items
     * after it.
     */
    public static boolean skipPluginSign() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configMap = configProxy.getConfigsByGroup("triver_common_config");
        if (configMap != null) {
            String skipPluginSignStr = configMap.get("skipPluginSign");
            if (!TextUtils.isEmpty(skipPluginSignStr)) {
                return "true".equals(skipPluginSignStr);
            }
        }
        return false;
    }

}
