package com.alibaba.ariver.engine.api;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's Worker: the JS context that runs a mini-app's logic.
public interface Worker {
    String getWorkerId();

    void setWorkerId(String workerId);

    boolean isWorkerReady();

    Handler getWorkerHandler();

    void setStartupParams(Bundle startupParams);

    void loadPlugin(String pluginId);

    void sendJsonToWorker(JSONObject message, SendToWorkerCallback callback);

    void destroy();
}
