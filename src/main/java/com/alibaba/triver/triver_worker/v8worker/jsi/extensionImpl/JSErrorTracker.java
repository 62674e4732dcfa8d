/*
 * Reports a JavaScript error raised in a V8 worker context. It first sends a JS_ERROR performance
 * stage log, then, inside a guarded block, builds appId and pluginId parameters, sends a monitor
 * error only for shop apps, and marks the app's launch monitor data with a jsError point. When no
 * plugin id is passed, it is recovered from the context name through
 * TRVJSIWorkerErrorPoint.getPluginIdByJsContextName.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.extension.V8WorkerJSErrorTracker;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.util.HashMap;
import java.util.Map;

public class JSErrorTracker implements V8WorkerJSErrorTracker {

    @Override
    public void trackJsError(String errorMsg, String pageUrl, String pluginId, String v8ContextName, App app) {
        // This call sits outside the try block, so a failure here reaches the caller instead of
        // being logged.
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JS_ERROR", v8ContextName + " , " + errorMsg);
        try {
            Map<String, String> params = new HashMap<>();

            if (pluginId == null) {
                pluginId = TRVJSIWorkerErrorPoint.getPluginIdByJsContextName(v8ContextName);
                // A context name that yields no plugin id becomes an empty string, so params gets
                // "" rather than null.
                pluginId = pluginId != null ? pluginId : "";
            }
            params.put("appId", app != null ? app.getAppId() : null);
            params.put("pluginId", pluginId);

            if (TRiverUrlUtils.isShop(app)) {
                RVProxy.get(RVMonitor.class).error(null, "RV_JS_ERROR", errorMsg, errorMsg, params, null);
            }

            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
            // The jsError point is added only when the key is not yet present, so repeated errors
            // in one launch add it once.
            if (launchMonitorData != null && !launchMonitorData.containsKey("jsError")) {
                launchMonitorData.addPoint("jsError");
            }
        } catch (Throwable throwable) {
            // Any failure while building or sending the report is logged as a warning and
            // swallowed.
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }
}
