package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's BridgeCallback: where a JSAPI method sends its answer.
public interface BridgeCallback {
    void sendJSONResponse(JSONObject data);

    void sendJSONResponse(JSONObject data, boolean keep);

    void sendBridgeResponse(BridgeResponse response);

    default void sendBridgeResponseWithKeep(BridgeResponse response, boolean keep) {
        sendBridgeResponse(response);
    }
}
