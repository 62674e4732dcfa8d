package com.alibaba.ariver.integration.jsapi;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.jsapi.rpc.RpcCallHelper;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.rpc.RVRpcException;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's rpc JSAPI: operationType with its requestData (JSON text or value), headers,
// gateway (when the call names none, the configured one: system property "triver.rpc.gateway"), compress and timeout (seconds) go to RpcCallHelper.callRpc, which sends them through the registered
// RVRpcProxy; the gateway's JSON answer is the response ({"result": text} when it is not a JSON object), a failure
// {"error": code, "errorMessage"}.
public class RpcBridgeExtension implements BridgeExtension {

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void rpc(@BindingParam(value = "operationType", required = true) String operationType,
                    @BindingParam("requestData") Object requestData,
                    @BindingParam("headers") JSONObject headers,
                    @BindingParam("gateway") String gateway,
                    @BindingParam("compress") boolean compress,
                    @BindingParam(value = "timeout", intDefault = 30) int timeout,
                    @BindingNode(App.class) App app, @BindingNode(Page.class) Page page,
                    @BindingCallback BridgeCallback callback) {
        if (TextUtils.isEmpty(gateway)) {
            gateway = System.getProperty("triver.rpc.gateway");
        }
        String data = requestData == null || requestData instanceof String ? (String) requestData : JSON.toJSONString(requestData);
        try {
            Object answer = RpcCallHelper.callRpc(true, operationType, data, gateway, compress,
                    headers != null ? headers : new JSONObject(), RpcCallHelper.getAppKey(gateway), false, app, page,
                    timeout, null);
            String text = answer == null ? "" : String.valueOf(answer);
            JSONObject result = null;
            try {
                result = text.trim().startsWith("{") ? JSON.parseObject(text) : null;
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                result = new JSONObject();
                result.put("result", text);
            }
            callback.sendJSONResponse(result);
        } catch (RVRpcException e) {
            callback.sendBridgeResponse(new BridgeResponse.Error(e.getCode(), "rpc failed: " + e.getCode()));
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
