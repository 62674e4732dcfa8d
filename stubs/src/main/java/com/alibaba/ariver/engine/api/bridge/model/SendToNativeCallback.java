package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's SendToNativeCallback: the answer of a native (JSAPI) call, handed back to the caller.
public interface SendToNativeCallback {
    void onCallback(JSONObject response, boolean keep);
}
