/*
 * Builds the top-apps request and reads its reply. getTopAppParam fixes the API name and version,
 * marks the call as needing a logged-in user and sends no extra fields. The client pulls
 * "data.result" out of a success reply and returns nothing for a failure.
 */
package com.alibaba.triver.request.topApp;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.SyncRequestClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the gateway for the user's top (most used) mini apps; a success holds their list ("data.result").
 */
public class GetTopAppClient extends SyncRequestClient {

    @Override
    protected Object configSuccessResponse(byte[] response) {
        JSONObject json = parseJSON(response);
        JSONObject data = json != null ? json.getJSONObject("data") : null;
        // A missing parse result and a missing "data" object both give null, never an exception.
        return data != null ? data.getJSONArray("result") : null;
    }

    @Override
    protected Object configFailureResponse(byte[] response) {
        // Failure replies are dropped, so callers only ever see null for them.
        return null;
    }

    public static class getTopAppParam extends RequestParams {
        public getTopAppParam(String appId, Bundle startParams) {
            super(appId, startParams);
            this.api = "mtop.taobao.miniapp.user.top.app.list";
            this.version = "1.0";
            this.needLogin = true;
        }

        @Override
        public Map<String, Object> toMap() {
            return new HashMap<>();
        }
    }
}
