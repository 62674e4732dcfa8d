package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's AppExitPoint: told when an app exits.
public interface AppExitPoint extends Extension {
    void onAppExit(App app);
}
