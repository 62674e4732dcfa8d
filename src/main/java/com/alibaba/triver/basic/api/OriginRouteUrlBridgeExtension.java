/*
 * Answers the originalRouteUrl bridge call with the app's "ori_url" start parameter, sent as
 * {"url": value}. A missing app, missing start params, an absent key or a lookup exception all
 * leave the value as an empty string, so the page receives an empty url rather than an error.
 */
package com.alibaba.triver.basic.api;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

public class OriginRouteUrlBridgeExtension implements BridgeExtension {

    private static final String ORI_URL_PARAM = "ori_url";

    @ActionFilter
    public void originalRouteUrl(@BindingNode(App.class) App app, @BindingCallback BridgeCallback callback) {
        // The empty default is what gets sent whenever the lookup below is skipped or fails.
        String oriUrl = "";
        JSONObject result = new JSONObject();
        try {
            if (app != null && app.getStartParams() != null) {
                oriUrl = app.getStartParams().getString(ORI_URL_PARAM, "");
            }
        } catch (Exception e) {
            // The exception is only logged; execution falls through and responds with whatever
            // oriUrl held at that point.
            RVLogger.w(Log.getStackTraceString(e));
        }
        result.put("url", oriUrl);
        callback.sendJSONResponse(result);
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
