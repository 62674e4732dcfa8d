/*
 * Sends a GetTopAppClient request with an empty parameter object. From a successful response it
 * collects the non-empty app_id of each non-empty JSON object into a set, so duplicate ids
 * collapse. On failure the error message is logged and an empty set is returned, so the caller
 * never receives null.
 */
package com.alibaba.triver.extensions;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.point.GetTopAppPoint;
import com.alibaba.triver.request.topApp.GetTopAppClient;

import java.util.HashSet;
import java.util.Set;

public class GetTopAppExtension implements GetTopAppPoint {
    @Override
    public Set<String> getTopApp() {
        Set<String> topAppIds = new HashSet<>();
        GetTopAppClient.getTopAppParam param = new GetTopAppClient.getTopAppParam(null, null);
        CommonResponse response = new GetTopAppClient().execute(param);
        if (response.success) {
            // The success payload is cast to JSONArray; a null or empty array leaves the set
            // empty.
            JSONArray topApps = (JSONArray) response.successData;
            if (topApps != null && topApps.size() > 0) {
                for (int i = 0, size = topApps.size(); i < size; i++) {
                    JSONObject app = topApps.getJSONObject(i);
                    // Null or empty entries are skipped, and so are entries whose app_id is
                    // missing or empty.
                    if (app == null || app.isEmpty()) {
                        continue;
                    }
                    String appId = app.getString("app_id");
                    if (!TextUtils.isEmpty(appId)) {
                        topAppIds.add(appId);
                    }
                }
            }
        } else {
            RVLogger.e("AriverTriver", "getTopAppError: " + response.errorMsg);
        }
        return topAppIds;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
