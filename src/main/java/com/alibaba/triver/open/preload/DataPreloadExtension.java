/*
 * Starts data prefetch for a page url through PrefetchManager and logs the outcome. A start or
 * start-error flow log is written right away, then each callback writes a hit or miss alarm plus a
 * flow log, all tagged with the app id parsed from the url. The boolean result only reflects
 * whether the input was usable, not whether prefetching began.
 */
package com.alibaba.triver.open.preload;

import android.net.Uri;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.open.prefetch.PrefetchManager;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.point.DataPreloadPoint;

import java.util.List;

public class DataPreloadExtension implements DataPreloadPoint {
    @Override
    public boolean onPreload(String url, long startToken, List<JSONObject> preloads) {
        // False is returned only for a null url or a null or empty preload list; every other path
        // returns true, including a false from prefetch or an exception.
        if (url != null && preloads != null && preloads.size() > 0) {
            try {
                // appId is final so the anonymous callback can capture it; it tags every alarm and
                // flow log for this url.
                final String appId = TRiverUtils.getAppId(Uri.parse(url));
                boolean result = PrefetchManager.getInstance().prefetch(url, preloads, new PrefectchCallback() {
                    @Override
                    public void onPreload(PrefetchCallbackType callbackType, Object prefetchResult) {
                        JSONObject args = new JSONObject();
                        args.put("appId", appId);
                        String type;
                        if (callbackType == PrefetchCallbackType.TYPE_HIT) {
                            type = "PREFETCH_HIT";
                            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "dataPrefetch", null, null,
                                    args.toString());
                        } else {
                            type = "PREFETCH_MISS";
                            // Every callback type other than TYPE_HIT counts as a miss and is
                            // reported as a failed alarm with code -100.
                            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "dataPrefetch",
                                    "-100", "prefetch_miss", args.toString());
                        }
                        String extra = null;
                        // For example, a hit with a result gives extra as the type name, a colon
                        // and the result's JSON text, while a null result gives just the type
                        // name.
                        if (prefetchResult != null) {
                            extra = callbackType + ":" + JSON.toJSONString(prefetchResult);
                        } else {
                            extra = callbackType + "";
                        }
                        RVProxy.get(RVMonitor.class).flowLog(type, extra, "DataPrefetch", appId, null, null);
                    }
                });
                if (result) {
                    RVProxy.get(RVMonitor.class).flowLog("PREFETCH_START", "prefetch size " + preloads.size(), "DataPrefetch", appId, null, null);
                } else {
                    RVProxy.get(RVMonitor.class).flowLog("PREFETCH_ERROR", "prefetch start error", "DataPrefetch", appId, null, null);
                }
            } catch (Exception e) {
                RVLogger.e("Triver:Preload", "DataPreloadExtension onPreload error", e);
            }
        } else {
            RVProxy.get(RVMonitor.class).flowLog("PREFETCH_ERROR", "config error", "DataPrefetch", null, null, null);
            return false;
        }
        return true;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
