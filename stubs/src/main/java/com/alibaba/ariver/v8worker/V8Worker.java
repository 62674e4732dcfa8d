package com.alibaba.ariver.v8worker;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.v8worker.extension.V8ImportScriptErrorPoint;
import com.alibaba.ariver.v8worker.extension.V8SendMessageErrorPoint;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.jsi.standard.JsContext;
import com.alibaba.triver.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

// Stand-in for the kernel's V8 worker. It runs on its own handler thread, goes through the loading stages
// (globals, appx, plugins, the app's index.worker.js, the after-execute steps), fetching each script through
// its resource worker and handing it to the JS engine stand-in, which executes nothing. The app's script is the worker
// id (the url of the app's index.worker.js, set by setWorkerId), loaded once both the app and the id are known. Messages that the
// worker script posts to native (onMessageFromJs) go to the JSAPI handler, and answers are posted back.
public class V8Worker implements Worker {
    private static final String TAG = "V8Worker";
    public static final String APPX_WORKER_URL = "https://appx/af-appx.worker.min.js";

    private App app;
    private volatile String workerId;
    private final List<PluginModel> plugins;
    private final HandlerThread workerThread;
    private final boolean ownThread;
    private final Handler workerHandler;
    private final CountDownLatch countDownLatch;
    private JsContext mainContext;
    private JsContext appContext;
    private g jsApiHandler;
    private d resourceWorker;
    private Bundle startupParams;
    private volatile boolean jsBridgeReady;
    private volatile boolean renderReady;
    private volatile boolean appLoaded;
    private volatile boolean destroyed;

    public V8Worker(App app, String userAgent, List<PluginModel> plugins, HandlerThread workerThread, CountDownLatch countDownLatch) {
        this.app = app;
        this.plugins = plugins;
        this.ownThread = workerThread == null;
        this.workerThread = ownThread ? new HandlerThread("V8Worker") : workerThread;
        if (!this.workerThread.isAlive()) {
            this.workerThread.start();
        }
        this.workerHandler = new Handler(this.workerThread.getLooper());
        this.countDownLatch = countDownLatch;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    private void start() {
        mainContext = new JsContext("Worker-" + workerId);
        z();
        A();
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
        if (c() != null) {
            loadApp();
        }
    }

    private synchronized void loadApp() {
        if (appLoaded || destroyed || TextUtils.isEmpty(workerId)) {
            return;
        }
        appLoaded = true;
        B();
        appContext = new JsContext("App-" + workerId);
        C();
        D();
        E();
        F();
        G();
        H();
        onAlipayJSBridgeReady();
    }

    /** Injects the worker's globals. */
    protected void z() {
        a("var __workerId__ = " + JSON.toJSONString(workerId) + ";", "Inject globals", m());
    }

    /** Loads the appx framework. */
    protected void A() {
        a(APPX_WORKER_URL, m());
    }

    /** Loads the plugins' worker scripts. */
    protected void B() {
        if (plugins != null) {
            for (PluginModel plugin : plugins) {
                a(b(plugin.getAppId()), m());
            }
        }
    }

    /** Loads the app's index.worker.js. */
    protected void C() {
        if (!TextUtils.isEmpty(workerId)) {
            a(workerId, n());
        }
    }

    // after-app-execute steps 0..4
    protected void D() {
    }

    protected void E() {
    }

    protected void F() {
    }

    protected void G() {
    }

    protected void H() {
    }

    /** Fetches a script by url through the resource worker and executes it. */
    public void a(String url, JsContext context) {
        String source = h() != null ? h().a(url) : null;
        if (source == null) {
            ExtensionPoint.as(V8ImportScriptErrorPoint.class).node(c()).create().onLoadScriptError(
                    new IllegalStateException("no script at " + url), url, null, context != null ? context.getName() : null);
        }
        b(source, url, context);
    }

    /** Executes a script made in native code. */
    public void a(String script, String description, JsContext context) {
        RVLogger.d(TAG, description);
        b(script, null, context);
    }

    /** Hands a script to the JS engine stand-in, which does not execute it. */
    public void b(String source, String url, JsContext context) {
        RVLogger.d(TAG, "script " + url + ", " + (source == null ? 0 : source.length()) + " chars");
        if (context != null) {
            context.executeJS(source, url);
        }
    }

    /** The app id of the bound app. */
    public String b() {
        return c() != null ? c().getAppId() : null;
    }

    /** The worker url of a plugin, in __plugins__/<pluginId>/ under the app's vhost; a placeholder when the plugin is not one of this worker's. */
    public String b(String pluginId) {
        String vhost = CommonUtils.getVhost(c());
        if (plugins != null && vhost != null) {
            for (PluginModel plugin : plugins) {
                if (TextUtils.equals(pluginId, plugin.getAppId())) {
                    return vhost + "/__plugins__/" + pluginId + "/index.worker.js";
                }
            }
        }
        return "__plugin__" + pluginId;
    }

    public App c() {
        return app;
    }

    /** Binds the app to a (preloaded) worker and loads the app. */
    public void c(App app) {
        this.app = app;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainContext != null) {
                    loadApp();
                }
            }
        });
    }

    /** Makes this worker's JSAPI handler. */
    public g g() {
        return new g(c(), this);
    }

    /** Makes this worker's resource worker. */
    public d a(App app, V8Worker worker) {
        return new d(app, worker);
    }

    public synchronized g i() {
        if (jsApiHandler == null) {
            jsApiHandler = g();
        }
        return jsApiHandler;
    }

    public synchronized d h() {
        if (resourceWorker == null) {
            resourceWorker = a(c(), this);
        }
        return resourceWorker;
    }

    public JsContext m() {
        return mainContext;
    }

    public JsContext n() {
        return appContext;
    }

    public void onAlipayJSBridgeReady() {
        jsBridgeReady = true;
    }

    public void setRenderReady() {
        renderReady = true;
    }

    /**
     * A message that the worker script posts to native: {handlerName, data, callbackId}. The call goes to
     * the JSAPI handler and its answer is posted back to the worker as {responseId, responseData}.
     */
    public void onMessageFromJs(String message) {
        final JSONObject msg = JSON.parseObject(message);
        final String callbackId = msg.getString("callbackId");
        JSONObject data = msg.getJSONObject("data");
        i().a(msg.getString("handlerName"), data != null ? data : new JSONObject(), new SendToWorkerCallback() {
            @Override
            public void onCallBack(JSONObject result) {
                JSONObject response = new JSONObject();
                response.put("responseId", callbackId);
                response.put("responseData", result);
                sendJsonToWorker(response, null);
            }
        }, workerId, false);
    }

    @Override
    public String getWorkerId() {
        return workerId;
    }

    @Override
    public void setWorkerId(String workerId) {
        this.workerId = workerId;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainContext != null && c() != null) {
                    loadApp();
                }
            }
        });
    }

    @Override
    public boolean isWorkerReady() {
        return jsBridgeReady;
    }

    @Override
    public Handler getWorkerHandler() {
        return workerHandler;
    }

    @Override
    public void setStartupParams(Bundle startupParams) {
        this.startupParams = startupParams;
    }

    @Override
    public void loadPlugin(final String pluginId) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                a(b(pluginId), m());
            }
        });
    }

    /** Posts a message to the worker script; the engine stand-in runs no script, so no answer comes. */
    @Override
    public void sendJsonToWorker(final JSONObject message, SendToWorkerCallback callback) {
        if (destroyed) {
            ExtensionPoint.as(V8SendMessageErrorPoint.class).node(c()).create()
                    .onSendMessageException(new IllegalStateException("worker " + workerId + " is destroyed"), b());
            return;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    b("AlipayJSBridge._invokeJS(" + message.toJSONString() + ")", null, m());
                }
            }
        });
    }

    @Override
    public void destroy() {
        s();
    }

    public void s() {
        destroyed = true;
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainContext != null) {
                    mainContext.dispose();
                }
                if (appContext != null) {
                    appContext.dispose();
                }
                if (ownThread) {
                    workerThread.quitSafely();
                }
            }
        });
    }
}
