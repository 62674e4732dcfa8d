/*
 * Supplies shop-plugin resources to the V8 worker. The page index script is never provided (null).
 * The worker index script is read by AlibcTriverHelper.readPluginResource as index.worker.js from
 * the plugin identified by appId.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.alibctriver.util.AlibcTriverHelper;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;

public class DynamicPluginResourcePoint implements GetShopPluginResourcePoint {
    private static final String TAG = DynamicPluginResourcePoint.class.getSimpleName();
    @Override
    public void onInitialized() {

    }

    @Override
    public String getPluginIndexJs(String appId) {
        return null;
    }

    @Override
    public String getPluginWorkerIndexJs(String appId) {
        // Whatever the helper returns, including null, is passed back unchanged.
        String workerIndexJs = AlibcTriverHelper.readPluginResource(appId, "index.worker.js");
        return workerIndexJs;
    }

    @Override
    public void onFinalized() {

    }
}
