package com.alibaba.ariver.engine.api.bridge;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's SendToWorkerCallback: the worker's answer to a message sent to it.
public interface SendToWorkerCallback {
    void onCallBack(JSONObject data);
}
