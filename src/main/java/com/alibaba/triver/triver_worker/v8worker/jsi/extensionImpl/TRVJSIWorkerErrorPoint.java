/*
 * Reports two kinds of V8 worker failures to the monitor under the RV_JS_ERROR code: script import
 * errors and exceptions while sending messages. Both callbacks build an extraInfo map, send an
 * error and an error log, and swallow any exception thrown while reporting. The static
 * getPluginIdByJsContextName derives a plugin id from a context name and is also used by
 * JSErrorTracker. The lifecycle callbacks onInitialized and onFinalized do nothing.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl;

import android.util.Log;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.extension.V8ImportScriptErrorPoint;
import com.alibaba.ariver.v8worker.extension.V8SendMessageErrorPoint;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;

import java.util.HashMap;
import java.util.Map;

public class TRVJSIWorkerErrorPoint implements V8ImportScriptErrorPoint, V8SendMessageErrorPoint {

    @Override
    public void onLoadScriptError(Throwable t, String url, String pluginId, String v8ContextName) {
        try {
            Map<String, String> extraInfo = new HashMap<>();
            if (pluginId == null) {
                pluginId = getPluginIdByJsContextName(v8ContextName);
                pluginId = pluginId != null ? pluginId : "";
            }
            // The appId key holds the script url here, not an app id, and the same url is passed
            // to errorLog.
            extraInfo.put("appId", url);
            extraInfo.put("pluginId", pluginId);

            // The stage log uses the throwable's toString, while the monitor calls below use only
            // getMessage, which can be null.
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JS_ERROR", v8ContextName + " , " + t);
            RVProxy.get(RVMonitor.class).error(null, "RV_JS_ERROR", t.getMessage(), t.getMessage(), extraInfo, null);
            RVProxy.get(RVMonitor.class).errorLog("RV_JS_ERROR", "ImportScript Error: " + t.getMessage(), "", url, null, (Map) extraInfo);
        } catch (Throwable throwable) {
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }

    /**
     * Returns null for a null name, a name without "Plugin", or a split count other than four;
     * e.g. "x-Plugin-y-z" splits into four parts and returns "z", while "x-Plugin-y" returns null.
     */
    public static String getPluginIdByJsContextName(String v8ContextName) {
        if (v8ContextName == null) {
            return null;
        }

        // a plugin context name has four dash-separated parts, the last one being the plugin id
        if (!v8ContextName.contains("Plugin")) {

            return null;
        }
        // split drops trailing empty parts, so "x-Plugin-y-" counts as three parts and gives null.
        String[] contextNameSplit = v8ContextName.split("-");
        if (contextNameSplit.length == 4) {
            return contextNameSplit[3];
        }

        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onSendMessageException(Throwable t, String appId) {
        try {
            Map<String, String> extraInfo = new HashMap<>();
            // Unlike the script error path, appId here is the real app id and no plugin id is
            // added.
            extraInfo.put("appId", appId);
            RVProxy.get(RVMonitor.class).error(null, "RV_JS_ERROR", t.getMessage(), t.getMessage(), extraInfo, null);
            RVProxy.get(RVMonitor.class).errorLog("RV_JS_ERROR", "V8SendMessage Error: " + t.getMessage(), "", appId, null, (Map) extraInfo);
        } catch (Throwable throwable) {
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }

    @Override
    public void onFinalized() {

    }
}
