package com.alibaba.ariver.engine.api.bridge.model;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's ApiContext: what a JSAPI method knows of its caller.
public interface ApiContext {
    Activity getActivity();

    Context getAppContext();

    String getAppId();

    String getPluginId();

    Render getRender();

    void sendEvent(String event, JSONObject data, SendToRenderCallback callback);
}
