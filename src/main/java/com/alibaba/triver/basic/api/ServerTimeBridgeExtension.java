/*
 * Answers getServerTime with {"time": ms}, taken from SDKUtils.getCorrectionTime. The code treats
 * that value as seconds and scales it to milliseconds. Any exception is only logged, so in that
 * case the caller receives no response at all.
 */
package com.alibaba.triver.basic.api;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import mtopsdk.mtop.global.SDKUtils;

public class ServerTimeBridgeExtension implements BridgeExtension {
    private static final String LOG_TAG = "ServerTimeBridge";

    @ActionFilter
    public void getServerTime(@BindingCallback BridgeCallback callback) {
        try {
            JSONObject result = new JSONObject();
            // Converts seconds to milliseconds in long arithmetic; for example, 1,700,000,000
            // becomes 1,700,000,000,000.
            long time = SDKUtils.getCorrectionTime() * 1000L;
            result.put("time", time);
            callback.sendJSONResponse(result);
        } catch (Exception e) {
            // No response is sent on failure, so the page's callback is left waiting.
            RVLogger.e(LOG_TAG, "getServerTime :" + e);
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

}
