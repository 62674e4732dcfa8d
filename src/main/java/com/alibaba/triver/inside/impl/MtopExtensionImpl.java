/*
 * Adds a response cache to Mtop sending for mini-apps, backed by MtopRequestCache. putRequestCache
 * stores a response under its api, version and params, and getRequestCache looks it up. Each
 * lookup reports a hit or miss to a network log point when one is registered, and a hit also adds
 * a prefetch log entry.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.mtop.SendMtopProxyImpl;
import com.alibaba.triver.basic.proxy.ILogNetworkPoint;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IPrefetchResultProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.util.Map;

public class MtopExtensionImpl extends SendMtopProxyImpl {

    public static final String MTOP_NEEDLOGIN_FORCE = "mtop_needLoginForce";

    @Override
    public String getRequestCache(App app, String api, String version, Map<String, String> params) {
        // A null result is the miss signal the caller sees, and any non-null string counts as a
        // hit.
        String cacheResult = MtopRequestCache.getCachedResponse(api, version, params);
        if (cacheResult != null) {
            if(RVProxy.get(ILogNetworkPoint.class) != null){
                RVProxy.get(ILogNetworkPoint.class).onMtopCacheHit(api,app,true);
            }
            addCacheHitLog(app, api, version);
        }else {
            if(RVProxy.get(ILogNetworkPoint.class) != null){
                RVProxy.get(ILogNetworkPoint.class).onMtopCacheHit(api,app,false);
            }
        }
        return cacheResult;
    }

    @Override
    protected void putRequestCache(App app, String api, String version, Map<String, String> params, byte[] data) {
        // Skipped entirely when any key part or the body is missing, or when the mtop cache switch
        // is off for this app.
        if (app == null || api == null || version == null || data == null) {
            return;
        }

        if (!TROrangeController.enableMtopCache(app)) {
            return;
        }

        // The cache lifetime comes from the app's prefetchCacheTime setting and defaults to 60000.
        long prefetchCacheTime = TRiverUtils.getLongConfigFromAppJSON("prefetchCacheTime", 60000L, app);

        try {
            // The bytes decode with the platform default charset. The wrapper param carries the
            // app id, the start params and a copy of params, which MtopRequestCache reads through
            // toMap.
            String response = new String(data);
            String appId = app.getAppId();
            RequestParams requestParams = new BasicMtopRequestParam(appId, app.getStartParams(), params);
            requestParams.api = api;
            requestParams.version = version;
            MtopRequestCache.cacheResponse(requestParams, response, prefetchCacheTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCacheHitLog(App app,String api, String apiVersion){
        try {
            StringBuilder log = new StringBuilder();
            log.append("Mtop cache Hit ").append("\napi = ").append(api).append(" , version = ").append(apiVersion);
            RVProxy.get(IPrefetchResultProxy.class).addDynamicPrefetchResult(app,log.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
