/*
 * Creates and tears down the render and worker runtimes for one mini-app engine instance,
 * reporting each stage to remote logs and launch monitoring. init checks whether the web core is
 * usable and answers through the callback. createRender then builds an authorization render or a
 * web-view render, reusing a preloaded web view when its appx package and template version still
 * match. createWorker picks a JSI or V8 worker, again preferring a matching preloaded one.
 * Preloaded objects that are not reused are destroyed after a ten-second delay. onDestroy releases
 * the worker, the render channel thread and the runtime watchdog built in the constructor.
 */
package com.alibaba.triver.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.BaseEngineImpl;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.EngineSetupCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.TriverAnalyticsPoint;
import com.alibaba.triver.preload.job.appx.AppxLoader;
import com.alibaba.triver.preload.render.PreloadedRenderResult;
import com.alibaba.triver.preload.render.RenderResult;
import com.alibaba.triver.preload.impl.shop.ShopPreloadResult;
import com.alibaba.triver.resource.PreloadAppxResource;
import com.alibaba.triver.support.ui.auth.settings.AuthRender;
import com.alibaba.triver.support.ui.auth.settings.SubscribeAuthRender;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.triver_render.render.TriverWebViewRender;
import com.alibaba.triver.triver_render.render.WMLTRWebView;
import com.alibaba.triver.triver_worker.v8worker.TRV8Worker;
import com.alibaba.triver.triver_worker.v8worker.jsi.PreloadRecordingBridge;
import com.alibaba.triver.triver_worker.v8worker.jsi.TriverV8Worker;
import com.alibaba.triver.triver_worker.v8worker.listener.WorkerListenerHub;
import com.alibaba.triver.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriverEngineImpl extends BaseEngineImpl {

    private static final String TAG = "TriverEngineImpl";
    /**
     * Holds the worker from the most recent createWorker call; onDestroy destroys it, and
     * createWorker returns it even when creation throws.
     */
    private Worker worker = null;

    /**
     * Error code sent with every INIT_ENGINE_FAIL log, alongside UC_CORE_INIT_FAIL_MSG.
     */
    private static final String UC_INIT_FAIL_CODE = "-9001";
    private static final String UC_CORE_INIT_FAIL_MSG = "uc core init fail";
    private static final String UC_INIT_SUCCESS_MSG = "uc init success";

    /**
     * Field initializers run after super() and before this body, so renderChannelThread already
     * exists when it is started here.
     */
    public TriverEngineImpl(String engineType, Node rootNode) {
        super(engineType, rootNode);
        renderChannelThread.start();
    }

    /**
     * Its looper backs the Handler given to every TriverWebViewRender, so render channel work for
     * this engine runs off the main thread; it is quit in onDestroy.
     */
    private HandlerThread renderChannelThread = new HandlerThread("TriverRenderChannelThread");

    /**
     * Started with the page's app on each createRender and stopped in onDestroy.
     */
    private RuntimeTimeoutWatchdog runtimeDowngrader = new RuntimeTimeoutWatchdog();

    /**
     * Reports through initCallback exactly once on each normal path: false at once when the web
     * core is unsupported in the AriverApp group, otherwise waits and re-checks before reporting.
     * Any exception reports false and raises a monitor error.
     */
    @Override
    public void init(final InitParams initParams, final EngineInitCallback initCallback) {
        try {
            super.init(initParams, initCallback);
            JSONObject params = new JSONObject();
            // Tags the log payload with the app group so the start, success and failure events can
            // be split by host type.
            if ("AriverApp".equals(RVProxy.get(IEnvProxy.class).getAppGroup())) {
                params.put("appType", "AriverApp");
            } else {
                params.put("appType", "AliApp");
            }

            // initParams may be null; logging is skipped then, but the callback is still called.
            if (null != initParams) {
                TriverRemoteLog.logEventWithAppId("Triver/Runtime/Render", "INIT_ENGINE_START",
                    TRiverUtils.getSessionId(initParams.startParams), getAppId(), params);
            }

            //uc初始化失败时，主端回调false，参数为-9001
            if (!WMLTRWebView.isUCSdkSupported()) {
                // In the AriverApp group an unsupported web core fails immediately without
                // waiting, and the early return skips all later success logging.
                if ("AriverApp".equals(RVProxy.get(IEnvProxy.class).getAppGroup())) {
                    //主端，uc初始化失败直接返回
                    initCallback.initResult(false, UC_CORE_INIT_FAIL_MSG);
                    if (null != initParams) {
                        TriverRemoteLog.logErrorWithDetails("Triver/Runtime/Render", "INIT_ENGINE_FAIL",
                                TRiverUtils.getSessionId(initParams.startParams), getAppId(), UC_INIT_FAIL_CODE,
                                UC_CORE_INIT_FAIL_MSG, params);
                    }
                    return;

                } else {
                    //如果uc还没有初始化，则等待初始化（主端直接return false，客户端继续等待）
                    WMLTRWebView.waitForUCSupport();
                    // Adds the value from TROrangeController.waitUCInitTime() to the payload, so
                    // the success or failure event below carries it.
                    if (null != params) {
                        params.put("waitUCTime", TROrangeController.waitUCInitTime());
                    }

                    //初始化结果再次判断
                    if (WMLTRWebView.isUCSdkSupported()) {
                        // The support flag is read again because waitForUCSupport may have let
                        // initialization finish in the meantime.
                        if (null != initParams) {
                            TriverRemoteLog.logEventWithAppId("Triver/Runtime/Render", "INIT_ENGINE_SUCCESS",
                                    TRiverUtils.getSessionId(initParams.startParams), getAppId(), params);
                        }
                        initCallback.initResult(true, UC_INIT_SUCCESS_MSG);
                    } else {
                        if (null != initParams) {
                            TriverRemoteLog.logErrorWithDetails("Triver/Runtime/Render", "INIT_ENGINE_FAIL",
                                    TRiverUtils.getSessionId(initParams.startParams), getAppId(), UC_INIT_FAIL_CODE,
                                    UC_CORE_INIT_FAIL_MSG, params);
                        }

                        initCallback.initResult(false, UC_CORE_INIT_FAIL_MSG);
                    }
                }
            } else {
                // Web core already supported: success is logged before the callback, so the start
                // and success events share the same payload.
                if (null != initParams) {
                    TriverRemoteLog.logEventWithAppId("Triver/Runtime/Render", "INIT_ENGINE_SUCCESS",
                            TRiverUtils.getSessionId(initParams.startParams), getAppId(), params);
                }
                initCallback.initResult(true, UC_INIT_SUCCESS_MSG);
            }

        } catch (Exception e) {
            // The failure callback comes first, so the caller is answered even if monitor
            // reporting itself fails.
            initCallback.initResult(false, UC_CORE_INIT_FAIL_MSG);

            Map<String, String> extParams = new HashMap<>();
            extParams.put("exception", e.toString());

            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "小程序-白屏-Crash3", "initEngine", new HashMap<String, String>(), extParams);
        }
    }

    /**
     * Intentionally empty; this engine needs no setup step and never calls setupCallback.
     */
    @Override
    public void setup(Bundle launchOptions, Bundle extensionParams, EngineSetupCallback setupCallback) {
    }

    /**
     * Always reports not ready.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Builds the Render for a page node. Authorization pages get an auth render; other pages get a
     * TriverWebViewRender, with a preloaded web view when one is valid and otherwise null. Any
     * Throwable is reported, triggers a shop downgrade for the app and makes this method return
     * null.
     */
    @Override
    public Render createRender(Activity activity, Node param, CreateParams createParams) {

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start create render");
        // The WVJsBridge singleton is only switched on here, never off, so it stays on for later
        // renders too.
        if (TROrangeController.enableWVJSBridgeEnable()) {
            WVJsBridge.getInstance().setEnabled(true);
        }

        // Only does anything in debug APKs; see showPrefetchButton.
        showPrefetchButton(activity, param);
        Page page = (Page) param;
        App app = null;
        if (page != null) {
            app = page.getApp();
        }
        try {
            if (page != null) {
                //小程序performance监控扩展点
                try {
                    // Shop apps are excluded. Other apps tag the current page with isMiniApp and
                    // the next page with fromMiniApp, each with the bucket id. Failures here are
                    // printed and ignored so they cannot block render creation.
                    if (!TRiverUrlUtils.isShop(page.getApp())) {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("miniAppBucketId", String.valueOf(TROrangeController.bucketId));
                        properties.put("isMiniApp", "true");
                        RVProxy.get(ITriverMonitorProxy.class).updatePageProperties(page.getPageContext().getActivity(), properties);
                    }

                    if (!TRiverUrlUtils.isShop(page.getApp())) {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("miniAppBucketId", String.valueOf(TROrangeController.bucketId));
                        properties.put("fromMiniApp", "true");
                        RVProxy.get(ITriverMonitorProxy.class).updateNextPageProperties(page.getPageContext().getActivity(), properties);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // One payload object is reused for the start, authorize and success events of this
            // call.
            JSONObject logData = new JSONObject();
            if (null != createParams) {
                TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "CREATE_RENDER_START",
                    TRiverUtils.getSessionId(createParams.startParams), page, logData);
            }

            try {
                // The watchdog is started for every page render, so repeated renders in one engine
                // call start on the same watchdog instance.
                if (page != null && runtimeDowngrader != null) {
                    runtimeDowngrader.start(page.getApp());
                }
            } catch (Exception e) {
                Map<String, String> extParams = new HashMap<>();
                extParams.put("exception", e.toString());

                RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "小程序-白屏-Crash4", "setShopRuntimeDowngradeTimer", new HashMap<String, String>(), extParams);
            }

            // Authorization pages never use a preloaded web view.
            if (TRiverUtils.isAuthPage(page.getOriginalURI())) {
                if (null != createParams) {
                    TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "CREATE_AUTHORIZE_RENDER",
                            TRiverUtils.getSessionId(createParams.startParams), page, logData);
                }

                // The config defaults to "true", so the subscribe variant is used unless the
                // switch is explicitly set to another value.
                if ("true".equals(RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "subscribeSwitch", "true"))) {
                    return new SubscribeAuthRender(this, activity, page, createParams);
                }

                return new AuthRender(this, activity, page, createParams);

            } else {
                WMLTRWebView webView = null;
                boolean templateSnapshotHit = false;
                try {
                    // If a template snapshot exists for the app, both obtain methods below return
                    // null, so a preloaded web view is not used alongside the snapshot.
                    ISnapshotProxy snapshotProxy = RVProxy.get(ISnapshotProxy.class);
                    if (snapshotProxy != null) {
                        templateSnapshotHit = snapshotProxy.isSnapshotFileExist(page.getApp());
                    }

                    // The AriverApp group always takes the generic path; only other groups split
                    // shop apps onto obtainShopWebView.
                    if ("AriverApp".equals(RVProxy.get(IEnvProxy.class).getAppGroup())) {
                        webView = obtainWebView(page, templateSnapshotHit);
                    } else {
                        if (TRiverUrlUtils.isShop(page.getApp())) {
                            webView = obtainShopWebView(page, templateSnapshotHit);
                        } else {
                            webView = obtainWebView(page, templateSnapshotHit);
                        }
                    }
                } catch (Exception e) {
                    // A failure while getting a web view is reported but does not abort; the
                    // render is still built, with a null web view.
                    Map<String, String> extParams = new HashMap<>();
                    extParams.put("exception", e.toString());

                    RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "小程序-白屏-Crash5", "createRenderForCommon", new HashMap<String, String>(), extParams);
                }
                try {
                    if (null != createParams) {
                        TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "CREATE_RENDER_SUCCESS",
                                TRiverUtils.getSessionId(createParams.startParams), page, logData);
                    }
                    // renderStart is added only once per launch, so later page renders do not
                    // overwrite the first timing point.
                    LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (null != launchMonitorData && !launchMonitorData.containsKey("renderStart")) {
                        launchMonitorData.addPoint("renderStart");
                    }
                } catch (Exception e) {
                    RVLogger.w(TAG, e.getMessage());
                }
                // Each render gets its own Handler, but all of them share the single
                // renderChannelThread looper of this engine.
                return new TriverWebViewRender(this, activity, (Page) param, createParams, webView, new Handler(renderChannelThread.getLooper()));
            }
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so errors during render creation also end in
            // a downgrade and a null render instead of a crash.
            Map<String, String> extParams = new HashMap<>();
            extParams.put("exception", e.toString());

            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "小程序-白屏-Crash6", "craeteRender", new HashMap<String, String>(), extParams);

            // app may still be null here when the node was not a page.
            ShopDowngrader.downgrade(app, null);

            return null;
        }
    }

    /**
     * Always returns null.
     */
    @Override
    public String getInstanceId() {
        return null;
    }

    /**
     * Chooses and loads the worker, fires the worker-created listeners and marks the framework as
     * loaded. On exception it reports, downgrades the shop app, and returns whatever the worker
     * field held before, which is null on the first call.
     */
    @Override
    public Worker createWorker(Context context, Node param, final String uc_str, String param2) {

        // The fourth argument is stored in a static field, so it is shared by every engine
        // instance and by later preload jobs.
        PreloadScheduler.UA = param2;

        // Walks up from the given node to find its owning App; the rest of the method assumes one
        // is found.
        App app = param.bubbleFindNode(App.class);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "register worker");
        try {
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
            if (null != launchMonitorData) {
                launchMonitorData.addPoint("workerStart");
            }
            boolean forceUseV8Worker = TROrangeController.needForceUseV8Worker(app);

            //新增jsi worker
            boolean jsiCanPreload = TROrangeController.enableJSIWorkerByAppIdAndTemplateId(app);
            boolean inBlackList = TROrangeController.isAppInJSIWorkerBlackList(app);

            boolean forceUseJSIWorker = TBShopOrangeController.shopForceUseJSI(app);
            // JSI is used when it is enabled for this app or template, V8 is not forced and the
            // app is not blacklisted, or when the shop switch forces JSI. For example, JSI enabled
            // but V8 forced gives V8, unless shopForceUseJSI is true.
            if ((jsiCanPreload && !forceUseV8Worker && !inBlackList) || forceUseJSIWorker) {
                JSONObject logData = new JSONObject();
                logData.put("core", "JSI");
                TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "CREATE_WORKER",
                        TRiverUtils.getSessionId(app), app, logData);
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "register worker ,use jsi worker");
                worker = loadJsiWorker(app, param2, uc_str);
            } else {
                JSONObject logData = new JSONObject();
                logData.put("core", "V8");
                TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "CREATE_WORKER",
                        TRiverUtils.getSessionId(app), app, logData);
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "register worker ,use v8 worker , forceUseV8Worker = " + forceUseV8Worker);
                worker = loadV8Worker(app, param2, uc_str);
                // In the V8 branch workerAppxLoaded is recorded here; the JSI loader records it
                // itself, only on a preload hit.
                if (launchMonitorData != null && !launchMonitorData.containsKey("workerAppxLoaded")) {
                    launchMonitorData.addPoint("workerAppxLoaded");
                }
            }
            // Listeners are notified only after the field has been set, so they see the worker
            // that will be returned.
            WorkerListenerHub.notifyWorkerCreated(worker);
            WorkerListenerHub.notifyWorkerNodeCreated(worker, app);
            Bundle extraInfo = null;
            if (app != null) {
                extraInfo = app.getSceneParams();
            }
            // Scene params carry the workerAppxLoaded flag on both worker paths once loading did
            // not throw.
            if (extraInfo != null) {
                extraInfo.putBoolean("workerAppxLoaded", true);
            }
            RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "frameworkLoaded");
        } catch (Exception e) {
            // Reaching here skips the listener notifications, so listeners never see a failed
            // worker.
            Map<String, String> extParams = new HashMap<>();
            extParams.put("exception", e.toString());
            RVProxy.get(RVMonitor.class).error(null,
                    "RV_PAGE_ABNORMAL", "小程序-白屏-Crash7", "createWorker", new HashMap<String, String>(), extParams);

            ShopDowngrader.downgrade(app, null);
        }

        // Returns the field rather than a local, so a failed call can return the worker from an
        // earlier call.
        return worker;
    }

    /**
     * The worker is destroyed before the base class teardown, and the thread and watchdog only
     * after it. The try block ensures a failure while quitting cannot escape onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (worker != null) {
            worker.destroy();
        }
        super.onDestroy();
        try {
            // quitSafely, available from API 18, lets messages already due on the render channel
            // run before the looper stops; quit on older versions drops all pending messages.
            if (Build.VERSION.SDK_INT >= 18) {
                renderChannelThread.quitSafely();
            } else {
                renderChannelThread.quit();
            }

            if (runtimeDowngrader != null) {
                runtimeDowngrader.stop();
            }

        } catch (Throwable th) {
            RVLogger.e("mRenderChannelThread quit error", th);
        }
    }

    /**
     * Takes a preloaded V8 worker keyed by the app's start token, or builds a new one with the
     * app's plugins, then posts the render-ready sequence to the worker's own handler so it runs
     * on the worker thread.
     */
    private TRV8Worker loadV8Worker(App app, final String uc_str, final String param) {
        long appStartToken = -1L;
        if (null != app) {
            appStartToken = app.getStartToken();
        }
        TRV8Worker tworker = null;
        // Debug control panel apps never take a preloaded worker, so they always build a fresh
        // one.
        if (!TRiverUtils.isDebugControlPanelApp(app)) {
            tworker = PreloadScheduler.getInstance().getAndRemoveReadyResult(appStartToken, TRV8Worker.class);
        }

        // A start token of -1 is used when app is null, so a null app can only miss here.
        if (tworker == null) {
            RVLogger.e("TRV8Worker preLoad miss");
            RVLogger.printPerformanceLog("V8Worker", "V8Worker preload miss");
            List<PluginModel> plugins = null;
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null && appModel.getAppInfoModel().getPlugins().size() > 0) {
                plugins = appModel.getAppInfoModel().getPlugins();
            }
            // Plugins stay null unless the app info lists at least one plugin, so an empty list is
            // passed as null.
            tworker = new TRV8Worker(app, uc_str, plugins, null, null);
        } else {
            RVLogger.e("TRV8Worker preLoad hit");
            RVLogger.printPerformanceLog("V8Worker", "V8Worker preload hit");
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
            if (launchMonitorData != null && !launchMonitorData.containsKey("workerPreloadHit")) {
                launchMonitorData.addPoint("workerPreloadHit");
            }
        }

        final TRV8Worker v8Worker = tworker;

        // A preloaded worker with code preload enabled only needs setRenderReady. Every other
        // case, including a preloaded worker with the switch off, also sets the worker id and
        // signals bridge ready.
        if (v8Worker.isPreload() && TROrangeController.enableWorkerCodePreload()) {
            v8Worker.getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    v8Worker.setRenderReady();
                }
            });
            // Here callRenderReady is recorded when the task is posted; in the other branch it is
            // recorded when the posted task runs.
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
            if (launchMonitorData != null && !launchMonitorData.containsKey("callRenderReady")) {
                launchMonitorData.addPoint("callRenderReady");
            }
        } else {
            v8Worker.getWorkerHandler().post(new Runnable() {

                @Override
                public void run() {
                    v8Worker.setWorkerId(param);
                    v8Worker.setRenderReady();
                    LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                    if (launchMonitorData != null && !launchMonitorData.containsKey("callRenderReady")) {
                        launchMonitorData.addPoint("callRenderReady");
                    }
                    v8Worker.AlipayJSBridgeReady();
                    RVLogger.e("TRiver Use TRV8Worker");
                }
            });
        }

        return v8Worker;
    }

    /**
     * Gets a JSI worker in three stages. First it takes a preloaded one, through the shop preload
     * result for shop apps. Then it drops that worker if the bucket is bad or its appx package is
     * stale. It reuses the worker only if it is ready, otherwise it builds a new one. Every
     * rejected preloaded worker is destroyed after a delay.
     */
    private TriverV8Worker loadJsiWorker(App app, final String uc_str, final String param) {
        long appStartToken = -1L;
        if (null != app) {
            appStartToken = app.getStartToken();
        }

        TriverV8Worker tworker = null;
        if (!TRiverUtils.isDebugControlPanelApp(app)) {
            // Shop preloads are stored as a ShopPreloadResult wrapping the worker, so they are
            // fetched by that type rather than by the worker class.
            if (TRiverUrlUtils.isShop(app)) {
                ShopPreloadResult preloadResult = PreloadScheduler.getInstance().getAndRemoveReadyResult(appStartToken, ShopPreloadResult.class);
                if (null != preloadResult) {
                    tworker = preloadResult.getWorker();
                    // A shop worker whose preloaded plugin versions differ from the app's plugins
                    // is rejected before the appx check.
                    if (!isPluginVersionMatch(app, tworker)) {
                        destroyWorkerDelayed(tworker);
                        tworker = null;
                    }
                }
            } else {
                tworker = PreloadScheduler.getInstance().getAndRemoveReadyResult(appStartToken, TriverV8Worker.class);
            }
        }

        // isJsiWorkerCurrent returns false for null, so this block also runs on a plain miss;
        // destroyWorkerDelayed tolerates the null.
        if (TROrangeController.isBadBucket() || !isJsiWorkerCurrent(tworker)) {
            //jsi worker appx包版本不匹配
            if (null != tworker) {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "worker appX version not match");
            }
            destroyWorkerDelayed(tworker);
            tworker = null;
        }
        // Plugins are gathered before the hit check; only the newly built worker in the miss
        // branch uses them.
        List<PluginModel> plugins = null;
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null && appModel.getAppInfoModel().getPlugins().size() > 0) {
            plugins = appModel.getAppInfoModel().getPlugins();
        }
        final TriverV8Worker oldWorker = tworker;
        // A preloaded worker that exists but is not ready falls through to building a new one;
        // oldWorker keeps the reference so it can be destroyed further down.
        if (null != tworker && tworker.isWorkerReady()) {
            //worker ready
            JSONObject logData = new JSONObject();
            logData.put("workerPreloadCtx", tworker.getPreloadContext());
            TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "WORKER_PRELOAD_HIT", TRiverUtils.getSessionId(app), app, logData);
            final TriverV8Worker preloaded = tworker;
            // The app is attached and the worker id resolved from the app before render-ready is
            // posted.
            tworker.c(app);
            tworker.resolveWorkerId(app);

            // setRenderReady runs on the worker's handler thread, while the miss branch calls it
            // directly on the calling thread.
            preloaded.getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    preloaded.setRenderReady();
                }
            });
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
            if (launchMonitorData != null && !launchMonitorData.containsKey("callRenderReady")) {
                launchMonitorData.addPoint("callRenderReady");
            }
            LaunchMonitorData launchMonitorData1 = LaunchMonitorUtils.getSubMonitorData(app);
            if (launchMonitorData1 != null && !launchMonitorData1.containsKey("workerAppxLoaded")) {
                launchMonitorData1.addPoint("workerAppxLoaded");
            }
        } else {
            // The miss branch sets the worker id and signals bridge ready itself before
            // render-ready, since a fresh worker has done neither.
            tworker = new TriverV8Worker(app, uc_str, plugins, null, null);
            tworker.setWorkerId(param);
            tworker.notifyBridgeReady();
            tworker.setRenderReady();
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
            if (launchMonitorData != null && !launchMonitorData.containsKey("callRenderReady")) {
                launchMonitorData.addPoint("callRenderReady");
            }
        }

        // This only happens when a preloaded worker was found but not ready, so it is replaced and
        // destroyed later.
        if (oldWorker != null && !oldWorker.isWorkerReady()) {
            //预加载worker未就绪,延迟销毁运行时
            destroyWorkerDelayed(oldWorker);
        }

        // Equal only when the preloaded worker was reused: on a miss tworker is a new object and
        // oldWorker is null or a different one.
        if (oldWorker == tworker) {
            if (TRiverUrlUtils.isShop(app)) {
                showWorkerPreloadInfo(tworker);
            }

            TRiverUtils.toastInDebug("JSI Worker 预启动命中");

            if (null != app) {
                RVLogger.printPerformanceLog("Worker", "Worker preload 命中");
                LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (null != launchMonitorData) {
                    launchMonitorData.addPoint("workerPreloadHit");
                }
            }
        }

        return tworker;
    }

    /**
     * 传入的worker和最新的jsi appx包版本一致
     */
    private boolean isJsiWorkerCurrent(TriverV8Worker worker) {
        // Current means the value the worker reports from getLoadStage equals the hashCode of the
        // global appx package now loaded; a null worker or a missing package both count as stale.
        if (null == worker) {
            return false;
        }
        PreloadAppxResource newResource = AppxLoader.getGlobalAppxPackage();
        if (null == newResource) {
            return false;
        }
        return newResource.hashCode() == worker.getLoadStage();
    }

    /**
     * 延迟销毁无效worker
     */
    private void destroyWorkerDelayed(final TriverV8Worker worker) {
        // Destruction runs on the main thread ten seconds (10 * 1000 ms) after posting, so callers
        // can drop a worker without tearing it down synchronously. A null worker is accepted, and
        // exceptions from destroy are printed, not thrown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != worker) {
                        worker.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10 * 1000);
    }

    /**
     * 显示店铺预加载api名称
     */
    private void showWorkerPreloadInfo(TriverV8Worker worker) {
        // Needs a top render for its activity; without one, or without a worker, nothing is shown.
        if (getTopRender() == null) {
            return;
        }
        if (null == worker) {
            return;
        }
        Activity activity = getTopRender().getActivity();
        // Only workers whose i() result is a PreloadRecordingBridge can list the APIs called
        // during preload.
        if (worker.i() instanceof PreloadRecordingBridge) {
            Set<String> apis = ((PreloadRecordingBridge) worker.i()).getRecordedApiNames();
            // Each recorded API name goes on its own line; for example, two names a and b produce
            // "a\nb\n". An empty set shows no dialog.
            StringBuilder msgBuilder = new StringBuilder();
            for (String api : apis) {
                msgBuilder.append(api).append("\n");
            }
            if (msgBuilder.length() != 0) {
                TRiverUtils.alertInDebug(activity, msgBuilder.toString(), "店铺Worker预加载信息");
            }
        }
    }

    /**
     * 店铺worker预启动，插件版本一致性检查，worker未预加载的插件不参与比较
     */
    private boolean isPluginVersionMatch(App app, TriverV8Worker worker) {
        // Missing app, app model or app info count as a mismatch, while a null plugin list counts
        // as a match because there is nothing to compare.
        if (null == app) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (null == appModel) {
            return false;
        }
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if (null == appInfoModel) {
            return false;
        }
        List<PluginModel> plugins = appInfoModel.getPlugins();
        if (plugins == null) {
            return true;
        }
        // Only plugins the worker actually preloaded are compared; a plugin the app lists but the
        // worker lacks does not reject it.
        for (PluginModel pluginModel : plugins) {
            String pluginId = pluginModel.getAppId();
            if (!worker.hasPreloadScript(pluginId)) {
                //worker未预启动插件，未命中
                continue;
            }
            String developVersion = pluginModel.getDeveloperVersion();
            String preloadVersion = worker.getPreloadScript(pluginId);
            // TextUtils.equals treats two nulls as equal. A developer version of 1.2 against a
            // preloaded 1.3 returns false on the first such plugin.
            if (!TextUtils.equals(developVersion, preloadVersion)) {
                //插件版本不匹配
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("ShopWorker", "plugin = " + pluginId + " preload plugin version = " + preloadVersion + " , pluginModel version is = " + developVersion + ", not match");
                return false;
            }
        }
        return true;
    }

    /**
     * A preloaded render is current only when its render type equals the hashCode of the global
     * appx package; no package or no result means stale.
     */
    private boolean isRenderPreloadCurrent(RenderResult preloadedResult) {
        PreloadAppxResource newResource = AppxLoader.getGlobalAppxPackage();
        if (null == newResource) {
            return false;
        }
        if (null == preloadedResult) {
            return false;
        }
        return preloadedResult.getRenderType() == newResource.hashCode();
    }

    /**
     * Compares the app's online template version with the template URL stored in the preload
     * result. A null online version never matches, whatever the preload holds.
     */
    private boolean isTemplateVersionMatch(RenderResult preloadedResult, App app) {
        if (null == app || null == preloadedResult) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (null == appModel) {
            return false;
        }
        // Assumes the app model carries app info; only the template config is null-checked.
        TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
        if (null == templateConfigModel) {
            return false;
        }
        String onlineTemplateVersion = templateConfigModel.getTemplateVersion();
        String preloadTemplateVersion = preloadedResult.getTemplateUrl();
        if (null != onlineTemplateVersion) {
            return onlineTemplateVersion.equals(preloadTemplateVersion);
        }
        if (null != preloadTemplateVersion) {
            return false;
        }
        return false;
    }

    /**
     * Shop variant of obtainWebView. Besides the appx check, a template-rendered preloaded view
     * must also match the template version, and a non-shop app gets no preloaded view from this
     * path. Any preloaded result not reused is destroyed after a delay.
     */
    private WMLTRWebView obtainShopWebView(Page page, boolean templateSnapshotHit) {

        if (TRiverUtils.isDebugControlPanelApp(page.getApp())) {
            return null;
        }

        // With a snapshot present the preloaded result is left on the page rather than consumed or
        // destroyed here.
        if (templateSnapshotHit) {
            logSnapshotMiss(page);
            return null;
        }

        WMLTRWebView webView = null;
        // The vhost check gates all preload reuse; when it fails the preloaded result is neither
        // taken nor released.
        if (CommonUtils.isRrenderPreloadVHost(CommonUtils.getVhost(page.getApp()))) {
            RenderResult preloadedResult = page.getData(RenderResult.class);
            // Clears the page's slot immediately so the preloaded result is consumed once, whether
            // or not it is reused.
            page.setData(RenderResult.class, null);

            if (null != preloadedResult) {
                if (isRenderPreloadCurrent(preloadedResult)) {
                    if (TRiverUrlUtils.isShop(page.getApp())) {
                        // Non-template web views skip the template version check and are reused on
                        // the appx check alone.
                        if (preloadedResult.getWebView().isTemplateRender()) {
                            if (isTemplateVersionMatch(preloadedResult, page.getApp())) {
                                webView = preloadedResult.getWebView();
                                JSONObject logData = new JSONObject();
                                logData.put("renderPreloadCtx", preloadedResult.getPageUrl());
                                TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "RENDER_PRELOAD_HIT",
                                        TRiverUtils.getSessionId(page), page, logData);
                            } else {
                                //模板版本不匹配
                                logTemplateVersionMiss(page);
                            }
                        } else {
                            webView = preloadedResult.getWebView();
                        }
                    }
                } else {
                    //预启动模板appx不最新
                    logAppxVersionMiss(page);
                }
            }

            // The isTemplateRender flag is passed as the snapshot flag, so a template-rendered hit
            // also records templateSnapshotHit.
            if (null != webView) {
                //预启动webview命中
                logRenderPreloadHit(page, preloadedResult.getWebView().isTemplateRender());
            } else {
                //释放无效的预启动webview
                destroyRenderDelayed(preloadedResult);
                RVLogger.e("Render", "Webview preLoad miss");
            }
        } else {
            RVLogger.e("Render", "preload switch disable");
        }
        return webView;
    }

    /**
     * Destroys an unused preloaded render on the main thread after 10,000 ms; null results are
     * ignored and posting failures are printed.
     */
    private void destroyRenderDelayed(final RenderResult preloadedResult) {
        if (null != preloadedResult) {
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RVLogger.e("Render", "release missed webview");
                        preloadedResult.destroy();
                    }
                }, 10 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic path: reuses the preloaded web view stored on the page when the vhost allows preload
     * and the appx package is current. There is no template version check, and a rejected preload
     * is destroyed after a delay.
     */
    private WMLTRWebView obtainWebView(Page page, boolean templateSnapshotHit) {

        if (TRiverUtils.isDebugControlPanelApp(page.getApp())) {
            return null;
        }

        if (templateSnapshotHit) {
            logSnapshotMiss(page);
            return null;
        }

        WMLTRWebView webView = null;

        if (CommonUtils.isRrenderPreloadVHost(CommonUtils.getVhost(page.getApp()))) {
            // Reads and clears a different page slot than the shop path, which uses
            // RenderResult.class.
            RenderResult preloadedResult = page.getData(PreloadedRenderResult.class);
            page.setData(PreloadedRenderResult.class, null);

            if (null != preloadedResult) {
                if (isRenderPreloadCurrent(preloadedResult)) {
                    webView = preloadedResult.getWebView();
                    JSONObject logData = new JSONObject();
                    logData.put("renderPreloadCtx", preloadedResult.getPageUrl());
                    TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "RENDER_PRELOAD_HIT",
                            TRiverUtils.getSessionId(page), page, logData);
                } else {
                    //预启动模板appx不最新
                    logAppxVersionMiss(page);
                }
            }

            // Generic hits never record templateSnapshotHit.
            if (null != webView) {
                //预启动webview命中
                logRenderPreloadHit(page, false);
            } else {
                //释放无效的预启动webview
                destroyRenderDelayed(preloadedResult);
                RVLogger.e("Render", "Webview preLoad miss");
            }
        } else {
            RVLogger.e("Render", "preload switch disable");
        }
        return webView;
    }

    /**
     * Logs and marks the launch when a preloaded render was built against a different appx package
     * than the one now loaded.
     */
    private void logAppxVersionMiss(Page page) {
        RVLogger.e("Render", "Preload Render APPX version do not match the appx version in memory.");
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
        if (null != launchMonitorData) {
            launchMonitorData.addPoint("renderPreloadAppxMiss");
        }
    }

    /**
     * Records a render preload hit; in debug APKs a toast is posted to the UI executor. Monitor
     * failures are logged and swallowed.
     */
    private void logRenderPreloadHit(Page page, boolean isSnapshotHit) {
        RVLogger.e("Render", "Webview preLoad hit");
        RVLogger.printPerformanceLog("Render", "Render preload 命中");
        try {

            final Application a = RVProxy.get(RVEnvironmentService.class).getApplicationContext();

            if (null != a && com.alibaba.triver.kit.api.utils.CommonUtils.isApkDebug(a)) {
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(a, "命中 Render预启", Toast.LENGTH_LONG).show();
                    }
                });
            }
            if (page != null) {
                LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                if (null != launchMonitorData) {
                    launchMonitorData.addPoint("renderPreloadHit");
                }
                // The templateSnapshotHit point is added only together with renderPreloadHit,
                // never alone.
                if (isSnapshotHit) {
                    if (null != launchMonitorData) {
                        launchMonitorData.addPoint("templateSnapshotHit");
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "snapshot hit monitor error!");
        }
    }

    /**
     * Marks that a preloaded web view was skipped because a template snapshot exists.
     */
    private void logSnapshotMiss(Page page) {
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
        if (null != launchMonitorData) {
            launchMonitorData.addPoint("renderPreloadSnapshotMiss");
        }
        RVLogger.e("Render", "snapshot enable , will not use preload webView");
    }

    /**
     * Marks that a shop template-rendered preload was rejected for a template version mismatch.
     */
    private void logTemplateVersionMiss(Page page) {
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
        if (null != launchMonitorData) {
            launchMonitorData.addPoint("renderPreloadTemplateVersionMiss");
        }
        RVLogger.e("Render", "template version miss , will not use preload webView");
    }

    /**
     * Debug APK only, and never for the debug control panel app.
     */
    private void showPrefetchButton(final Activity activity, final Node node) {
        if (!CommonUtils.isApkDebug()) {
            return;
        }
        App app = TRiverUtils.getAppByNode(node);
        if (TRiverUtils.isDebugControlPanelApp(app)) {
            return;
        }
        // Posted to the main thread with a 2000 ms delay, so the activity's window is likely laid
        // out; a null activity is checked only when the task runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                try {
                    View v = activity.getWindow().getDecorView();
                    if (v == null) {
                        return;
                    }
                    // The button is added only when the decor view is a ViewGroup; any failure is
                    // printed and ignored.
                    if (v instanceof ViewGroup) {
                        TextView prefetch = new TextView(activity);
                        prefetch.setText("Prefetch");
                        prefetch.setTextColor(Color.RED);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                        // Places the red label at the start edge, centred vertically, above the
                        // activity content.
                        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        ((ViewGroup) v).addView(prefetch, layoutParams);

                        // Each tap creates a TriverAnalyticsPoint extension and opens the prefetch
                        // activity for the same node passed to createRender.
                        prefetch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TriverAnalyticsPoint point = (TriverAnalyticsPoint) ExtensionPoint.as(TriverAnalyticsPoint.class).create();
                                point.showPrefetchActivity(activity, node);
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

}
