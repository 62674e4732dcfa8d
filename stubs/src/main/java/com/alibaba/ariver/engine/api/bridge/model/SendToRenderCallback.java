package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's SendToRenderCallback: the page's answer to a message sent to it.
public interface SendToRenderCallback {
    void onCallBack(JSONObject data);
}
