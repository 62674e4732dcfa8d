/*
 * Enriches a mini app's launch once its load result arrives. It copies host and app details and
 * fixed feature flags into the app's start params, and reports version, strategy and timing data
 * to the monitor proxy. onLoadResult drives the whole flow: it fills a local info map,
 * addAppInfoPerformance adds strategy names to it, and the map then goes to the tools saver, a
 * flow log and a remote log. Manifest reads for the package version run on the IO executor, so
 * those entries arrive after onLoadResult returns. The framework version comes from the static
 * Triver.currentAppxModel, which is shared state.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.api.snapshot.RVSnapshotUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.CrashInfoPoint;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.resource.AppPrepareChecker;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.ZCachePackageUtils;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Load-result hook that only writes into the app's start params and the monitor; onInitialized and
 * onFinalized do nothing.
 */
public class TriverOnLoadResultExtension implements AppOnLoadResultPoint {

    private static final String logTag = "TriverOnLoadResultExten";

    /**
     * Runs all steps in order on the calling thread, except the two manifest reads handed to the
     * IO executor. A null appModel skips the model-based params and info entries, but the fixed
     * flags, utdid and logs are still written.
     */
    @Override
    public void onLoadResult(final App app, AppLoadResult result) {
        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        AppModel appModel = app.getData(AppModel.class);
        IEnvProxy envProxy = RVProxy.get(IEnvProxy.class);
        String hostAppName = envProxy.getEnvValue("appName");
        // The host name is read from the env proxy under the key "appName" and stored whether or
        // not it is null.
        app.getStartParams().putString("hostAppName", hostAppName);
        if (appModel != null) {
            if (appModel.getAppInfoModel() != null) {
                app.getStartParams().putString("developerVersion", appModel.getAppInfoModel().getDeveloperVersion());
            }
            if (appModel.getExtendInfos() != null) {
                JSONObject cusLaunchParam = appModel.getExtendInfos().getJSONObject("customLaunchParams");
                if (cusLaunchParam != null) {
                    Bundle customParams = JSONUtils.toBundle(cusLaunchParam);
                    if (customParams != null) {
                        // Bundle.putAll overwrites keys that are already present, so custom launch
                        // params replace earlier values with the same name. Flags written later in
                        // this method, such as enableClientSystemInfoCache, in turn override any
                        // custom param that uses the same key.
                        app.getStartParams().putAll(customParams);
                    }
                }
            }
        }

        if (null != appModel) {
            // The crash info point is created only when a model exists; it gets the app version
            // and, if present, the template id.
            CrashInfoPoint crashInfoPoint = ExtensionPoint.as(CrashInfoPoint.class).create();
            crashInfoPoint.setMiniVersion(appModel.getAppVersion());
            infoMap.put("appId" ,appModel.getAppId());
            infoMap.put("appVersion",appModel.getAppVersion());
            if( appModel.getAppInfoModel() != null) {
                infoMap.put("developVersion",appModel.getAppInfoModel().getDeveloperVersion());
                infoMap.put("appKey",appModel.getAppInfoModel().getAppKey());
            }

            if (null != appModel.getAppInfoModel() && null != appModel.getAppInfoModel().getTemplateConfig()) {
                crashInfoPoint.setTemplateId(appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                infoMap.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
            }
        }

        // Must run before saveToolsAppInfo, because it puts appInfoStrategy and appxStrategy into
        // infoMap, which the tools saver reads later.
        addAppInfoPerformance(app, infoMap);
        addAppVersionPerformance(app, appModel);
        addAppxVersionPerformance(app);
        addStartParamPerformance(app);

        // The key exists only when the model carried a template config; the null check still drops
        // a template id that is null.
        if (infoMap.containsKey("templateId")) {
            Object templateId = infoMap.get("templateId");
            if (templateId != null) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "templateId", (String)templateId);
            }
        }

        app.getStartParams().putString("enableClientSystemInfoCache", "YES");

        if (app != null && TROrangeController.hasGpuAccelerate(app.getStartParams())) {
            RVLogger.d(logTag, "has native");
            app.getStartParams().putString("hasNativeCanvas", "hasNative");
            app.getStartParams().putString("nativeCanvasCompactProtocol", "true");

            // Inside the GPU branch, nativeCanvasUseCommandBuffer is always set to "true" or
            // "false"; outside it the key is not written here.
            boolean useBatchMode = TROrangeController.isUseBatchMode(app);
            if (useBatchMode) {
                app.getStartParams().putString("nativeCanvasUseCommandBuffer", "true");
            } else {
                app.getStartParams().putString("nativeCanvasUseCommandBuffer", "false");
            }
        }

        if (RVSnapshotUtils.isSnapshotEnabled(app)) {
            app.getStartParams().putBoolean("isSnapshotEnabled", true);
        } else {
            app.getStartParams().putBoolean("isSnapshotEnabled", false);
        }

        app.getStartParams().putBoolean("isAutoSnapshot", false);
        // Catching Throwable keeps a device-id failure from stopping the remaining steps; on
        // failure appxUtdid is simply not set.
        try{
            String utdid = UTDevice.getUtdid(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
            app.getStartParams().putString("appxUtdid", utdid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TROrangeController.useNativeInput(app)) {
            app.getStartParams().putString("enableNativeInput", "YES");
        }
        app.getStartParams().putString("inPageRenderType", "map|video|canvas|ALL");

        // Tools info is collected only when the tools proxy reports that tools are open; the full
        // model text goes into infoMap as allInfo, so it is also logged below.
        if(RVProxy.get(ITriverToolsProxy.class).isToolsOpen()){
            infoMap.put("allInfo",appModel.toString());
            saveToolsAppInfo(app,infoMap,appModel);
        }

        // Asks the preload extension point to create the app context after all start params above
        // are in place.
        OnPreloadPoint onPreloadPoint = ExtensionPoint.as(OnPreloadPoint.class).create();
        onPreloadPoint.createAppContext(app);

        // The same info map is sent twice: once as a flow log event and once, copied into a
        // fastjson object, as a remote launch log tied to the app's session id.
        RVProxy.get(RVMonitor.class).flowLog("APP_INFO_DESC", null, "AppInfo", app.getAppId(), null, infoMap);
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(infoMap);
        TriverRemoteLog.logEventWithApp("Triver/Launch/AppInfo", "APP_INFO_DESC", TRiverUtils.getSessionId(app), app, jsonObject);
    }

    /**
     * Reports prePageName and spm_ori (under the name spmUri) only when each is present in the
     * start params. Any exception is logged, and the entries after it are skipped.
     */
    private void addStartParamPerformance(App app) {
        try {
            Bundle startParams = app.getStartParams();
            if (startParams != null) {
                String prePageName = startParams.getString("prePageName");
                if (prePageName != null) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "prePageName", prePageName);
                }

                String spmUri = startParams.getString("spm_ori");
                if (spmUri != null) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "spmUri", spmUri);
                }
            }
        } catch (Exception e) {
            RVLogger.e(logTag, "addAppInfoPerfToLaunchModel: ", e);
        }
    }

    /**
     * Reads the AppPerformance parcel that the prepare step left in the scene params. It adds both
     * strategy names to infoMap and records four stage times. If the parcel is absent nothing is
     * added; if it is another type, the cast throws and the catch logs it.
     */
    private void addAppInfoPerformance(App app, Map<String,Object> infoMap){
        try {
            Bundle sceneParams = app.getSceneParams();
            if (sceneParams != null) {
                Parcelable object = sceneParams.getParcelable("appInfoPerformance");
                if (object != null) {
                    AppPrepareChecker.AppPerformance appPerf = (AppPrepareChecker.AppPerformance) object;

                    infoMap.put("appInfoStrategy",appPerf.appInfoStrategyName);
                    infoMap.put("appxStrategy",appPerf.appxStrategyName);

                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "appInfoStart", appPerf.startTime);
                    // The stub stage is stamped with the current time when this method runs, not
                    // with a time taken from the parcel.
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "appInfoStartStub", System.currentTimeMillis());
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "appInfoEnd", appPerf.appInfoEndTime);
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "resourceReady", appPerf.prepareEndTime);
                    // String.valueOf turns a null strategy name into the text "null" instead of
                    // failing.
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appInfoStrategy", String.valueOf(appPerf.appInfoStrategyName));
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxStrategy", String.valueOf(appPerf.appxStrategyName));
                }
            }
        } catch (Exception e) {
            RVLogger.e(logTag, "addAppInfoPerfToLaunchModel: ", e);
        }
    }
    /**
     * Reports the framework package's versions from the static current appx model and, when its
     * extend infos hold "grey", the grey package value. Nothing is reported while that model is
     * null.
     */
    private void addAppxVersionPerformance(final App app) {
        try {
            AppModel appxModel = Triver.currentAppxModel;
            if (appxModel != null) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxDeveloperVersion", String.valueOf(appxModel.getAppInfoModel().getDeveloperVersion()));
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxVersion", String.valueOf(appxModel.getAppInfoModel().getVersion()));
                if (appxModel.getExtendInfos() != null && appxModel.getExtendInfos().containsKey("grey")) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appxGreyPackage", String.valueOf(appxModel.getExtendInfos().getString("grey")));
                }
            }
        } catch (Exception e) {
            RVLogger.e(logTag, "addAppxVersionToLaunchModel", e);
        }
    }

    private void addAppVersionPerformance(final App app, final AppModel appModel) {
        // Add it into the performance data.
        if (appModel != null) {
            // The version entries are added only when the model has an app info model.
            if (appModel.getAppInfoModel() != null) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appVersion", String.valueOf(appModel.getAppInfoModel().getVersion()));
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appDeveloperVersion", String.valueOf(appModel.getAppInfoModel().getDeveloperVersion()));
            }
            if (appModel.getExtendInfos() != null && appModel.getExtendInfos().containsKey("grey")) {
                RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "appGreyPackage", String.valueOf(appModel.getExtendInfos().getString("grey")));
            }
        }

        // The manifest is read on the IO executor so the file access does not block this load
        // callback; the packageDeveloperVersion entry is added whenever that task finishes.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IO).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String installPath = RVProxy.get(RVResourceManager.class).getInstallPath(appModel);
                    //get <appVersion>from Manifest.xml
                    String content = FileUtils.read(FileUtils.combinePath(installPath, "Manifest.xml"));
                    if(content != null && content.contains("<appVersion>")) {
                        // Takes the text between the opening and closing tags. For content
                        // "<appVersion>1.2.3</appVersion>", the start is 0 + 12 = 12 and the
                        // closing tag begins at 17, so substring(12, 17) gives "1.2.3".
                        String appVersion = content.substring(content.indexOf("<appVersion>") + "<appVersion>".length(), content.indexOf("</appVersion>"));
                        RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, "packageDeveloperVersion", appVersion);
                    }
                } catch (Exception e) {
                    // A missing install path, an unreadable file or an unmatched closing tag ends
                    // the task here with a log line, and no entry is added.
                    RVLogger.e(logTag, "addAppVersionToLaunchModel: ", e);
                }
            }
        });

    }

    /**
     * Builds a descriptive map for the analyzer tools on the IO executor and hands it to the tools
     * proxy. The task reads infoMap later from another thread, so the strategy names must already
     * be in it when this is called.
     */
    private void saveToolsAppInfo(final App app, final Map<String, Object> infoMap , final AppModel appModel) {
        try {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IO).execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("appId" ,appModel.getAppId());
                        hashMap.put("appName",appModel.getAppInfoModel().getName());
                        hashMap.put("appDesc",appModel.getAppInfoModel().getDesc());

                        hashMap.put("appVersion",appModel.getAppInfoModel().getVersion());
                        hashMap.put("appDeveloperVersion",appModel.getAppInfoModel().getDeveloperVersion());

                        // These values are put into infoMap only by addAppInfoPerformance; without
                        // the performance parcel both are null here.
                        hashMap.put("appInfoStrategy",(String)infoMap.get("appInfoStrategy"));
                        hashMap.put("appxStrategy",(String)infoMap.get("appxStrategy"));

                        if (null != appModel.getAppInfoModel() && null != appModel.getAppInfoModel().getTemplateConfig()) {
                            hashMap.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                        }

                        if (appModel.getExtendInfos() != null ) {
                            if (appModel.getExtendInfos().containsKey("bizType")) {
                                // bizType and subBizType are read as integers and stored as their
                                // decimal text.
                                hashMap.put("bizType" ,appModel.getExtendInfos().getInteger("bizType").toString());
                            }
                            if (appModel.getExtendInfos().containsKey("subBizType")) {
                                hashMap.put("subBizType" ,appModel.getExtendInfos().getInteger("subBizType").toString());
                            }
                        }

                        if ( appModel.getAppInfoModel()!=null && appModel.getAppInfoModel().getPlugins() != null) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (PluginModel pm: appModel.getAppInfoModel().getPlugins()) {
                                // Each plugin adds two lines; for example, plugin p1 at version
                                // 2.0 adds "pluginId = p1\npluginVersion = 2.0\n".
                                stringBuilder.append("pluginId = ").append(pm.getAppId()).append("\n");
                                stringBuilder.append("pluginVersion = ").append(pm.getDeveloperVersion()).append("\n");
                            }
                            hashMap.put("pluginInfo" ,stringBuilder.toString());
                        }

                        HashMap<String, ?> zCacheInfo = ZCachePackageUtils.collectZCacheInfo(appModel);
                        if (zCacheInfo.size() != 0) {
                            // Only one package name is kept: the first key the map's iterator
                            // yields. With a HashMap that order is not defined.
                            hashMap.put("zCachePackageName", (String) zCacheInfo.keySet().iterator().next());
                        }

                        String installPath = RVProxy.get(RVResourceManager.class).getInstallPath(appModel);
                        //get <appVersion>from Manifest.xml
                        String content = FileUtils.read(FileUtils.combinePath(installPath, "Manifest.xml"));
                        if(content != null && content.contains("<appVersion>")) {
                            // Uses the same tag slicing as the version read in
                            // addAppVersionPerformance, but stores the result as packageVersion in
                            // the tools map.
                            String version = content.substring(content.indexOf("<appVersion>") + "<appVersion>".length(), content.indexOf("</appVersion>"));
                            hashMap.put("packageVersion", version);
                        }

                        RVProxy.get(ITriverToolsProxy.class).saveAnalyzerToolsAppInfo(app.getAppContext().getContext(), hashMap);
                    }catch (Throwable throwable){
                        RVLogger.w(logTag,throwable.getMessage());
                    }
                }
            });
        }catch (Exception ex){
            RVLogger.w(logTag,ex.getMessage());
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
