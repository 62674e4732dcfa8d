package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.triver.extensions.LoadResultCallback;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's AppLoadPoint: asked to load an app by id before its start.
public interface AppLoadPoint extends Extension {
    void loadApp(String appId, Bundle startParams, Bundle sceneParams, LoadResultCallback callback);
}
