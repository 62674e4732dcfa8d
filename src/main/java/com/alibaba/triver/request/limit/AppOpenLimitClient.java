/*
 * Builds the open-limit request and reads its reply. AppOpenLimitParam fixes the gateway API name
 * and version and sends only the app id. The client's two overrides turn the raw reply bytes into
 * the object callers get: the "data" object for a success, and the whole parsed reply for a
 * failure.
 */
package com.alibaba.triver.request.limit;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.SyncRequestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the gateway (API "mtop.triver.app.open.limit" 1.0) whether an app may be opened now; the answer's data holds
 * errorCode ("305" = limited), errorMsg, errorInfo and errorSubInfo.
 */
public class AppOpenLimitClient extends SyncRequestClient {

    @Override
    protected Object configSuccessResponse(byte[] response) {
        JSONObject json = parseJSON(response);
        // A reply that parseJSON cannot read gives a null result here, not an exception.
        return json == null ? null : json.getJSONObject("data");
    }

    @Override
    protected Object configFailureResponse(byte[] response) {
        // Unlike the success path, the whole parsed reply is kept, so any fields at its top level
        // stay available.
        return parseJSON(response);
    }

    public static class AppOpenLimitParam extends RequestParams {
        public AppOpenLimitParam(String appId, Bundle startParams) {
            super(appId, startParams);
            this.api = "mtop.triver.app.open.limit";
            this.version = "1.0";
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("appId", getAppId());
            return map;
        }
    }
}
