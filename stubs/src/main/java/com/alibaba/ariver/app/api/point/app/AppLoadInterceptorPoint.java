package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's AppLoadInterceptorPoint: runs before an app's load (prepare) starts.
public interface AppLoadInterceptorPoint extends Extension {
    void intercept(String appId, Bundle startParams, Bundle sceneParams, AppLoadResult result);
}
