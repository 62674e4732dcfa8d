package com.alibaba.ariver.engine.api.embedview;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

// Stand-in for the mini-app kernel's IEmbedView: a native view laid into a page (input, video, canvas, web view).
public interface IEmbedView {
    String getType();

    void onCreate(Map<String, String> params);

    View getView(int width, int height, String viewId, String type, Map<String, String> params);

    void sendEvent(String action, JSONObject data, IEmbedCallback callback);

    void onReceivedMessage(String action, JSONObject data, BridgeCallback callback);

    void onReceivedRender(JSONObject data, BridgeCallback callback);

    void onWebViewResume();

    void onWebViewPause();

    void onAttachedToWebView();

    void onDetachedToWebView();

    void onDestroy();

    void onParamChanged(String[] names, String[] values);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onEmbedViewVisibilityChanged(int visibility);

    Bitmap getSnapshot();
}
