package com.alibaba.ariver.engine.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's Render: the view that shows one page, with the bridge back to it.
public interface Render {
    void init();

    void load(LoadParams params);

    View getView();

    String getRenderId();

    int getPageId();

    String getAppId();

    Node getPage();

    RVEngine getEngine();

    Activity getActivity();

    RenderBridge getRenderBridge();

    Bundle getStartParams();

    String getCurrentUri();

    String getUserAgent();

    int getScrollY();

    void setScrollChangedCallback(ScrollChangedCallback callback);

    void goBack(GoBackCallback callback);

    void showErrorView(View errorView);

    Bitmap getCapture(int type);

    void evaluateJavascript(String js);

    void onResume();

    void onPause();

    void destroy();
}
