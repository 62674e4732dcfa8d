package com.alibaba.ariver.integration.jsapi;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.mtop.MtopHeaderBuilder;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

// Stand-in for the mini-app kernel's sendMtop JSAPI: the request (api, v, data, needLogin, method, dataType,
// sessionOption, timeout, headers) goes to the registered IMtopProxy's requestAsync for the app, with the headers
// and the auth flags MtopHeaderBuilder gives for the app. A success answers the gateway's body; a failure answers
// the body with "error" (the gateway's code) and "errorMessage".
public class MtopBridgeExtension implements BridgeExtension {

    @ActionFilter
    public void sendMtop(@BindingNode(App.class) App app, @BindingRequest JSONObject request,
                         @BindingApiContext ApiContext apiContext, @BindingCallback final BridgeCallback callback) {
        IMtopProxy proxy = RVProxy.get(IMtopProxy.class);
        String api = request.getString("api");
        if (app == null || proxy == null || api == null || api.isEmpty()) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        AppModel appModel = app.getData(AppModel.class);
        String pluginId = apiContext == null ? null : apiContext.getPluginId();
        SendMtopParams params = new SendMtopParams(app.getAppId(), app.getStartParams());
        params.api = api;
        if (request.getString("v") != null) {
            params.v = request.getString("v");
        }
        params.needLogin = request.getBooleanValue("needLogin");
        params.method = request.getString("method");
        params.dataType = request.getString("dataType");
        params.sessionOption = request.getString("sessionOption");
        params.timer = request.getLongValue("timeout");
        params.needAuth = MtopHeaderBuilder.checkPermission(app, appModel, pluginId);
        params.ignoreAuth = MtopHeaderBuilder.isIgnoredMtopApi(appModel, pluginId, api);
        Object data = request.get("data");
        JSONObject dataObject = data instanceof String ? JSON.parseObject((String) data) : JSON.parseObject(JSON.toJSONString(data));
        if (dataObject != null) {
            for (Map.Entry<String, Object> entry : dataObject.entrySet()) {
                if (entry.getValue() != null) {
                    params.addData(entry.getKey(), entry.getValue() instanceof String
                            ? (String) entry.getValue() : JSON.toJSONString(entry.getValue()));
                }
            }
        }
        Map<String, String> headers = MtopHeaderBuilder.buildHeaders(app, appModel, apiContext);
        JSONObject extHeaders = request.getJSONObject("headers");
        if (extHeaders != null) {
            for (Map.Entry<String, Object> entry : extHeaders.entrySet()) {
                headers.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        params.setHeaders(headers);
        proxy.requestAsync(app, params, new IMtopProxy.Callback() {
            @Override
            public void onResult(SendMtopResponse response) {
                JSONObject body = null;
                try {
                    body = response.data == null ? null : JSON.parseObject(new String(response.data, Charset.forName("UTF-8")));
                } catch (Exception e) {
                    body = null;
                }
                JSONObject result = body != null ? body : new JSONObject();
                if (!response.success) {
                    result.put("error", response.errorCode);
                    result.put("errorMessage", response.errorMsg);
                }
                callback.sendJSONResponse(result);
            }
        });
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
