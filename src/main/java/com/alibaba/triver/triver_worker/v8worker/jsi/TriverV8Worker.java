/*
 * Extends the V8 worker with launch monitoring, remote event logging and missing-script reporting,
 * and holds worker-side preload state. Lifecycle hooks first call the superclass, then log an
 * event and add a launch point, keeping the first time a point is reached. After each script runs,
 * an empty source is classified by its URL and reported as a missing resource. The worker builds a
 * TriverJsApiHandler and a FallbackResourceWorker. c(App) rebinds the app for itself and for the
 * objects returned by i() and h(). A volatile ready flag gates code preload, and a concurrent map
 * keeps preloaded scripts by file name.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.ariver.v8worker.g;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TriverRemoteLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class TriverV8Worker extends V8Worker {

    private App app;
    /**
     * Makes sure the client extend config is injected at most once per worker instance.
     */
    private boolean clientConfigInjected = false;
    /**
     * volatile, so a ready state set on one thread is seen by preloadWorkerCode on another.
     */
    private volatile boolean workerReady = false;
    protected String preloadContext;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why the accessors below check for
     * null first.
     */
    private Map<String, String> preloadedScripts = new ConcurrentHashMap<String, String>();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int loadStage = 0;

    public TriverV8Worker(App app, String workerId, @Nullable List<PluginModel> plugins, @Nullable HandlerThread workerThread, CountDownLatch countDownLatch) {
        super(app, workerId, plugins, workerThread, countDownLatch);
        this.app = app;
    }

    @Override
    public String b() {
        return super.b();
    }

    // Bridge readiness is signalled explicitly through notifyBridgeReady().
    @Override
    public void onAlipayJSBridgeReady() {
    }

    /**
     * Calls the superclass version directly, bypassing the empty override, so the bridge-ready
     * logic runs only when this is called.
     */
    public void notifyBridgeReady(){
        super.onAlipayJSBridgeReady();
    }

    @Override
    protected void z() {
        super.z();
        // The flag is set only after the injection call returns, so an exception there leaves it
        // false and injection is tried again on the next call.
        if (!clientConfigInjected) {
            a(FileUtils.getClientExtendConfig(), "Inject CLIENT_EXTEND_CONFIG", m());
            clientConfigInjected = true;
        }
    }

    @Override
    protected void C() {
        super.C();
        TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "LOAD_INDEX_JS", TRiverUtils.getSessionId(app), app, null);
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        // The containsKey check keeps the first time recorded if this hook runs again; a null
        // sub-monitor means no point is added.
        if (launchMonitorData != null && !launchMonitorData.containsKey("workerAppLoaded")) {
            launchMonitorData.addPoint("workerAppLoaded");
        }
    }

    @Override
    protected void A() {
        super.A();
        JSONObject jsonObject = new JSONObject();
        if (app == null) {
            jsonObject.put("workerPreloadCtx", preloadContext);
        }
        TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "LOAD_APPX", TRiverUtils.getSessionId(app), app, null);
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("workerAppxLoaded")) {
            launchMonitorData.addPoint("workerAppxLoaded");
        }
    }

    @Override
    protected void D() {
        super.D();
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        // Hooks D through H record afterAppExecute0 to afterAppExecute4 in the same guarded way.
        if (launchMonitorData != null && !launchMonitorData.containsKey("afterAppExecute0")) {
            launchMonitorData.addPoint("afterAppExecute0");
        }
    }

    @Override
    protected void E() {
        super.E();
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("afterAppExecute1")) {
            launchMonitorData.addPoint("afterAppExecute1");
        }
    }

    @Override
    protected void F() {
        super.F();
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("afterAppExecute2")) {
            launchMonitorData.addPoint("afterAppExecute2");
        }
    }

    @Override
    protected void G() {
        super.G();
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("afterAppExecute3")) {
            launchMonitorData.addPoint("afterAppExecute3");
        }
    }

    @Override
    protected void H() {
        super.H();
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("afterAppExecute4")) {
            launchMonitorData.addPoint("afterAppExecute4");
        }
    }

    @Override
    protected void B() {
        super.B();
        TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "LOAD_PLUGIN_JS", TRiverUtils.getSessionId(app), app, null);
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("workerPluginLoaded")) {
            launchMonitorData.addPoint("workerPluginLoaded");
        }
    }

    @Override
    public void setRenderReady() {
        super.setRenderReady();
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData != null && !launchMonitorData.containsKey("renderReady")) {
            launchMonitorData.addPoint("renderReady");
        }
    }

    @Override
    public void b(String source, String url, com.alibaba.jsi.standard.JsContext context) {
        if (!TextUtils.isEmpty(url)) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "Start Execute JavaScript: " + url);
        }
        super.b(source, url, context);
        if (!TextUtils.isEmpty(url)) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "End Execute JavaScript: " + url);
        }
        // Only an empty source with a non-empty URL is classified. URLs are matched in order:
        // plugin path, index.worker.js, then the appx bundle. Shop apps get short codes such as
        // -10, and other apps get -6000xx codes.
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(source)) {
            String appMonitorTag = "";
            String errorCode = "";
            //src empty
            if (url.contains("hybrid.miniapp.taobao.com/__plugins__")) {
                //plugin null
                appMonitorTag = "pluginNull";
                if (TRiverUrlUtils.isShop(c())) {
                    errorCode = "-10";
                } else {
                    errorCode = "-600010";
                }
            } else if (url.contains("index.worker.js")) {
                //app js null
                appMonitorTag = "appJSNull";
                if (TRiverUrlUtils.isShop(c())) {
                    errorCode = "-11";
                } else {
                    errorCode = "-600011";
                }

            } else if (url.contains("af-appx.worker.min.js")) {
                // With c() null, a missing appx script is reported under its own tag with code
                // -10000 instead of the shop or non-shop codes.
                if(c() == null) {
                    appMonitorTag = "workerPreloadAppxNull";
                    errorCode = "-10000";
                }else {
                    //appx null
                    appMonitorTag = "appxNull";
                    if (TRiverUrlUtils.isShop(c())) {
                        errorCode = "-12";
                    } else {
                        errorCode = "-600012";
                    }
                }
            }
            // A URL that matches none of the patterns leaves the tag empty, and nothing is
            // reported.
            if (!TextUtils.isEmpty(appMonitorTag)) {
                Map<String, Object> monitorData = new HashMap<>();
                monitorData.put("resourceUrl", appMonitorTag);
                RVProxy.get(RVMonitor.class).error(null,
                        "RV_PAGE_ABNORMAL", errorCode,
                        "Worker 页面资源丢失，页面白屏", new HashMap<String, String>(),
                        (Map) monitorData);
            }
        }
    }

    @Override
    public g g() {
        // Each call builds a new handler bound to the current app, which may be null and puts it
        // in preload mode.
        return new TriverJsApiHandler(app, this);
    }

    @Override
    public com.alibaba.ariver.v8worker.d a(App app, V8Worker worker) {
        return new FallbackResourceWorker(app, worker);
    }

    public void setWorkerReady(boolean workerReady) {
        this.workerReady = workerReady;
    }

    public boolean isWorkerReady() {
        return workerReady;
    }

    @Override
    public void c(App app) {
        // The local app is replaced after the superclass rebinds. Objects returned by i() and h()
        // are rebound only when they are non-null.
        super.c(app);
        this.app = app;
        if (i() != null) {
            i().a(app);
        }

        if (h() != null) {
            h().a(app);
        }
    }

    public String resolveWorkerId(App app) {
        AppModel appModel = (AppModel) app.getData(AppModel.class);
        if (appModel == null) {
            return null;
        }
        String vhost = appModel.getAppInfoModel().getVhost();
        String uri = getWorkerId();

        if (uri == null) {
            if (vhost.startsWith("https://")) {
                uri = vhost + "/index.worker.js";
            } else {
                uri = "https://" + vhost + "/index.worker.js";
            }
            setWorkerId(uri);
        }
        return uri;
    }

    public void preloadWorkerCode() {
        // Does nothing until setWorkerReady(true) has been called and the preload switch is on.
        if (isWorkerReady() && TROrangeController.enableWorkerCodePreload()) {
            String workerId = app != null ? resolveWorkerId(app) : null;
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "worker code preload");
            if (app != null && TROrangeController.enablePrefetchJs(app) && workerId != null) {
                com.alibaba.jsi.standard.JsContext jsContext = n();
                if (jsContext == null) {
                    // Falls back to m() when n() has no context; if both are null, no prefetch
                    // runs.
                    jsContext = m();
                }
                if (jsContext != null) {
                    // The prefetch URL is the worker id with index.worker.js replaced by
                    // prefetch.js; an id without that name is used unchanged.
                    String prefetchJsUrl = workerId.replace("index.worker.js", "prefetch.js");
                    a(prefetchJsUrl, jsContext);
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Prefetch", "do Prefetch Js");
                }
            }
        }
    }

    @Override
    public void s() {
        super.s();
        TriverRemoteLog.logEventWithApp("Triver/Runtime/Worker", "WORKER_DESTROY", TRiverUtils.getSessionId(app), app, null);
    }

    @Override
    public String b(String pluginId) {
        // With an app, the superclass path is used unless it starts with "__plugin__". Without an
        // app, or for such a path, a fixed hosted plugin URL ending in
        // /__plugins__/<pluginId>/index.worker.js is returned.
        if (app != null) {
            String ret = super.b(pluginId);
            if (!ret.startsWith("__plugin__")) {
                return ret;
            }
        }
        return "https://hybrid.miniapp.taobao.com" + "/__plugins__/" + pluginId + "/index.worker.js";
    }

    public void putPreloadScript(String fileName, String code) {
        // Null names or code are ignored without notice, since the concurrent map cannot store
        // them.
        if (fileName != null && code != null) {
            preloadedScripts.put(fileName, code);
        }
    }

    public String getPreloadScript(String fileName) {
        if (fileName == null) {
            return null;
        }
        return preloadedScripts.get(fileName);
    }

    public boolean hasPreloadScript(String fileName) {
        if (fileName == null) {
            return false;
        }
        return preloadedScripts.containsKey(fileName);
    }

    public void setLoadStage(int loadStage) {
        this.loadStage = loadStage;
    }

    public int getLoadStage() {
        return loadStage;
    }

    public String getPreloadContext() {
        return preloadContext;
    }

    public void setPreloadContext(String preloadContext) {
        this.preloadContext = preloadContext;
    }
}
