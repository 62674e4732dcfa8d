/*
 * Requests app infos for one batch through a synchronous gateway client and turns the answer into
 * a list of TriverAppModel wrapped in a CommonResponse. request builds an AppInfoParam from the
 * request params and runs it on a fresh Client. On failure it copies the error fields through;
 * otherwise it pulls data.result out of the JSON answer. The channel model given by
 * setChannelModel is kept only to hand back its guard config. Parse failures are caught and
 * logged, and every path returns a response whose success flag and error code tell what happened.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.network.SyncRequestClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches app infos through the API gateway: API "mtop.triver.appinfo.batchget" 1.0 with the batch of requested apps;
 * the answer's data.result is the list of app infos.
 */
public class AppInfoDefaultRequestClient implements AppInfoChannel2 {

    public static final String API = "mtop.triver.appinfo.batchget";
    private static final String LOG_TAG = "AppInfoCenter";

    /**
     * Null until setChannelModel is called, and getGuardConfig returns null while it is.
     */
    private RouterConfigModel.ChannelModel channelModel;

    @Override
    public CommonResponse<List<TriverAppModel>, JSONObject> request(AppRequestParams params) {
        CommonResponse<List<TriverAppModel>, JSONObject> result = new CommonResponse<>();
        // A new Client per call, so no client state is shared between requests.
        CommonResponse response = new Client().execute(new AppInfoParam(params));
        if (!response.success) {
            result.success = false;
            result.errorCode = response.errorCode;
            result.errorMsg = response.errorMsg;
            result.errorData = (JSONObject) response.errorData;
            return result;
        }
        try {
            // A successData that is not a JSONObject throws ClassCastException here, which the
            // catch below turns into the parse error code.
            JSONObject data = ((JSONObject) response.successData).getJSONObject("data");
            JSONArray apps = data == null ? null : data.getJSONArray("result");
            // A missing data object, a missing result and an empty array all fail with
            // ERR_EMPTY_DATA, so success always means at least one app info.
            if (apps == null || apps.isEmpty()) {
                result.success = false;
                result.errorCode = "ERR_EMPTY_DATA";
                result.errorMsg = "ERR_EMPTY_DATA";
                return result;
            }
            // The array is written back to a JSON string and parsed again to get typed
            // TriverAppModel objects.
            result.successData = JSON.parseObject(apps.toJSONString(), new TypeReference<List<TriverAppModel>>() {
            });
            result.success = true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "appInfo response parse error", e);
            result.success = false;
            result.errorCode = "ANDROID_SYS_JSONDATA_PARSE_ERROR";
            // The error message is the exception's own message, which may be null.
            result.errorMsg = e.getMessage();
        }
        return result;
    }

    @Override
    public void setChannelModel(RouterConfigModel.ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    @Override
    public RouterConfigModel.GuardConfig getGuardConfig() {
        return channelModel != null ? channelModel.guardConfig : null;
    }

    /**
     * Turns AppRequestParams into the gateway call: a fixed API name and version 1.0, sent without
     * login.
     */
    static class AppInfoParam extends RequestParams {
        private final AppRequestParams params;

        AppInfoParam(AppRequestParams params) {
            // The first element of mainRequest, or null when there is none, goes to the base
            // params along with the start params.
            super(params.mainRequest != null ? params.mainRequest.first : null, params.startParams);
            this.params = params;
            this.api = API;
            this.version = "1.0";
            this.needLogin = false;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            // The whole batch is sent as one JSON string under "requests", not as nested fields.
            map.put("requests", params.getRequests().toJSONString());
            map.put("mainRequestType", params.mainRequestType);
            map.put("notOnline", params.notOnline);
            return map;
        }
    }

    /**
     * Decodes both answers as the gateway's JSON.
     */
    static class Client extends SyncRequestClient {
        @Override
        protected Object configSuccessResponse(byte[] response) {
            return parseJSON(response);
        }

        @Override
        protected Object configFailureResponse(byte[] response) {
            return parseJSON(response);
        }
    }
}
