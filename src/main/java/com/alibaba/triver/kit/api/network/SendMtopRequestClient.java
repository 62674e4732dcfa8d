/*
 * Builds and sends one synchronous platform API call on behalf of a running App, through the
 * IMtopProxy obtained from RVProxy. executeSync copies a CommonParam into SendMtopParams seeded
 * with the app's id and start params, and tags the headers with the app id. It then blocks on
 * requestInnerSync and converts the reply into its own CommonResponse. Missing inputs or a missing
 * reply become error codes instead of exceptions.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.jsapi.mtop.MtopHeaderBuilder;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one platform API request (auth checks and changes) for an app through the kernel's mtop
 * proxy and waits for it. A success brings the answer's data back as JSON text; a failure the whole body.
 */
public class SendMtopRequestClient {
    private static final String TAG = "SendMtopRequestClient";

    /**
     * The request description that callers fill in: API name, version (defaults to "1.0"), whether
     * login is needed, and data pairs added through addData.
     */
    public static class CommonParam {
        public String api;
        public String v = "1.0";
        public boolean needLogin;
        /**
         * A LinkedHashMap keeps the pairs in the order they were added, and they are copied into
         * SendMtopParams in that order; adding a key again replaces its value without moving it.
         */
        private final Map<String, String> data = new LinkedHashMap<String, String>();

        public void addData(String key, String value) {
            data.put(key, value);
        }
    }

    /**
     * A nested result type, separate from the generic network CommonResponse; its data is always
     * text, never a parsed object.
     */
    public static class CommonResponse {
        public boolean success;
        public String data;
        public String errorCode;
        public String errorMsg;
    }

    /** Sends param for app; source names the caller in the log. Never returns null. */
    public CommonResponse executeSync(App app, String source, CommonParam param) {
        CommonResponse response = new CommonResponse();
        IMtopProxy proxy = RVProxy.get(IMtopProxy.class);
        // The proxy is looked up before the check, so a host without an mtop proxy gets
        // INVALID_PARAM instead of a NullPointerException.
        if (app == null || param == null || proxy == null) {
            response.errorCode = "INVALID_PARAM";
            response.errorMsg = "no app, parameters or mtop proxy";
            return response;
        }
        SendMtopParams params = new SendMtopParams(app.getAppId(), app.getStartParams());
        for (Map.Entry<String, String> entry : param.data.entrySet()) {
            params.addData(entry.getKey(), entry.getValue());
        }
        params.api = param.api;
        params.v = param.v;
        params.needLogin = param.needLogin;
        // A fresh header map that holds only the app id, under the key from MtopHeaderBuilder.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(MtopHeaderBuilder.appIdKey, app.getAppId());
        params.setHeaders(headers);
        RVLogger.d(TAG, "executeSync " + param.api + (source != null ? " for " + source : ""));
        SendMtopResponse mtopResponse = proxy.requestInnerSync(params);
        // NO_RESPONSE leaves errorMsg null and success false.
        if (mtopResponse == null) {
            response.errorCode = "NO_RESPONSE";
            return response;
        }
        response.success = mtopResponse.success;
        response.errorCode = mtopResponse.errorCode;
        response.errorMsg = mtopResponse.errorMsg;
        if (mtopResponse.data != null) {
            response.data = new String(mtopResponse.data, Charset.forName("UTF-8"));
            // Only a success body is parsed; a failure body stays as its whole UTF-8 text.
            // Example: a success with body {"data":{"a":1},"ret":[]} yields data {"a":1}, and a
            // success body with no data key keeps its whole text.
            JSONObject body = response.success ? JSON.parseObject(response.data) : null;
            if (body != null && body.get("data") != null) {
                response.data = JSON.toJSONString(body.get("data"));
            }
        }
        return response;
    }
}
