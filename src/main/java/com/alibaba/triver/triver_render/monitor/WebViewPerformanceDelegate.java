/*
 * Forwards web view stage, data and resource events for one App to monitoring proxies and resource
 * extension points. Two stages feed a startup trace and a first-screen log; every other stage is
 * stored as stage performance after a clock conversion. Key/value data goes to the performance
 * store as strings. Status codes recorded by a(url, code) wait in a map until b(url,
 * referenceCode) logs and forwards them with the response, so the two calls pair up by URL.
 */
package com.alibaba.triver.triver_render.monitor;

import android.os.SystemClock;
import android.taobao.windvane.extra.b.a;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.extension.ResourcePerceptionRequestPoint;
import com.alibaba.ariver.resource.api.extension.ResourcePerceptionResponsePoint;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.tracedebug.TRTraceDebug;

import java.util.HashMap;

public class WebViewPerformanceDelegate implements a {

    private App app;
    /**
     * A repeated URL overwrites its earlier code, and an entry stays until the matching b call
     * takes it.
     */
    private HashMap<String, Integer> resourceStatusCodes;

    public WebViewPerformanceDelegate(App app) {
        this.app = app;
        resourceStatusCodes = new HashMap<String, Integer>();
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void a(String stage, long stageTime) {
        if (app == null) {
            return;
        }
        try {
            // The start timestamp from the scene params is converted with isSystemTime true, while
            // stageTime is passed on unchanged. Other stages take the else branch and are
            // converted the other way.
            if (TextUtils.equals(stage, "finishLoad") || TextUtils.equals(stage, "firstScreenPaint")) {
                long appStartupTime = app.getSceneParams().getLong("jumpAppStartTimeStamp");
                TRTraceDebug traceDebug = ExtensionPoint.as(TRTraceDebug.class).node(app).create();
                if (traceDebug != null) {
                    traceDebug.receiveStartUpTime(convertTimestamp(appStartupTime, true), stageTime);
                }
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("firstScreenPaint", "firstScreenPaint");
            } else {
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, stage, convertTimestamp(stageTime, false));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void b(String key, long value) {
        try {
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, key, String.valueOf(value));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void a(String key, Object data) {
        try {
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(app, key, String.valueOf(data));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void a(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // An empty or null URL skips the flow log but still reaches the request extension
                // point below, and any failure is swallowed without logging.
                RVProxy.get(RVMonitor.class).flowLog("WEBVIEW_RESOURCE_START", "URL: " + url, "RENDER", ((app != null) ? app.getAppId() : ""), null, null);
            }

            ResourcePerceptionRequestPoint resourceRequestPoint = ExtensionPoint.as(ResourcePerceptionRequestPoint.class).node(app).create();
            if (resourceRequestPoint != null) {
                resourceRequestPoint.onResourceRequest(url, null, null, System.currentTimeMillis());
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void a(String url, int code) {
        if (!TextUtils.isEmpty(url)) {
            // Empty URLs are not stored, so their later response reports code 0.
            resourceStatusCodes.put(url, new Integer(code));
        }
    }

    @Override
    public void b(String url, int referenceCode) {
        int code = 0;
        // Only a URL with a stored code is logged; its code is taken and the entry removed.
        // Otherwise code stays 0 and the response is still forwarded. Example: a("x.js", 200) then
        // b("x.js", 5) forwards 200; a second b("x.js", 5) forwards 0.
        if (resourceStatusCodes.get(url) != null && !TextUtils.isEmpty(url)) {
            RVProxy.get(RVMonitor.class).flowLog("WEBVIEW_RESOURCE_FINISHED", "URL: " + url + "，statusCode：" + resourceStatusCodes.get(url), "RENDER", ((app != null) ? app.getAppId() : ""), null, null);
            code = resourceStatusCodes.get(url).intValue();
            resourceStatusCodes.remove(url);
        }
        ResourcePerceptionResponsePoint resourceResponsePoint = ExtensionPoint.as(ResourcePerceptionResponsePoint.class).node(app).create();
        if (resourceResponsePoint != null) {
            resourceResponsePoint.onResourceResponse(url, code, null, null, System.currentTimeMillis(), referenceCode);
        }
    }

    /**
     * delta is wall-clock time minus time since boot. true adds it and false subtracts it.
     * Example: currentTimeMillis 900000 and elapsedRealtime 100000 give a delta of 800000, so
     * 50000 with true becomes 850000 and 850000 with false becomes 50000.
     */
    public static long convertTimestamp(long windvaneStageTime, boolean isSystemTime) {
        long delta = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        if (isSystemTime) {
            return windvaneStageTime + delta;
        } else {
            return windvaneStageTime - delta;
        }
    }
}
