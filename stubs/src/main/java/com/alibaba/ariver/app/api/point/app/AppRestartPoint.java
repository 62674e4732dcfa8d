package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppRestartResult;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's AppRestartPoint: told when a running app is opened again; a non-null result decides the restart.
public interface AppRestartPoint extends Extension {
    AppRestartResult onAppRestart(App app, Bundle startParams, Bundle sceneParams);
}
