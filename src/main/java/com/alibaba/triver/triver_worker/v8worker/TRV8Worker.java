/*
 * Wraps V8Worker to record whether it was built without an App and to expose the bridge-ready
 * step. The preload flag is fixed at construction from the app argument. AlipayJSBridgeReady lets
 * callers run the inherited onAlipayJSBridgeReady when they choose.
 */
package com.alibaba.triver.triver_worker.v8worker;

import android.os.HandlerThread;
import android.support.annotation.Nullable;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.v8worker.V8Worker;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The V8 worker used when the JSI worker is off. A worker built by a preload job has no App yet;
 * the engine then only signals render-ready, otherwise it sets the worker id and fires the
 * JS bridge ready event itself.
 */
public class TRV8Worker extends V8Worker {

    private final boolean preload;

    public TRV8Worker(App app, String workerId, @Nullable List<PluginModel> plugins, @Nullable HandlerThread workerThread, CountDownLatch countDownLatch) {
        super(app, workerId, plugins, workerThread, countDownLatch);
        // A null app marks the worker as preloaded for its whole life; the field is final, so
        // nothing clears it.
        this.preload = app == null;
    }

    public boolean isPreload() {
        return preload;
    }

    public void AlipayJSBridgeReady() {
        onAlipayJSBridgeReady();
    }
}
