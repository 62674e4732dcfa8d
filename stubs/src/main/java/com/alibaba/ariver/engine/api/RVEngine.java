package com.alibaba.ariver.engine.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.EngineSetupCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's RVEngine: makes an app's renders and worker and holds the bridge
// that their JSAPI calls go through.
public interface RVEngine {
    String getEngineType();

    String getAppId();

    Node getNode();

    NativeBridge getBridge();

    EngineRouter getEngineRouter();

    void init(InitParams initParams, EngineInitCallback initCallback);

    void setup(Bundle launchOptions, Bundle extensionParams, EngineSetupCallback setupCallback);

    boolean isReady();

    Render createRender(Activity activity, Node node, CreateParams createParams);

    Worker createWorker(Context context, Node node, String workerId, String userAgent);

    String getInstanceId();

    void destroy();
}
