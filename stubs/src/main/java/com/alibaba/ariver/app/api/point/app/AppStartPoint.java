package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's AppStartPoint: told when an app starts.
public interface AppStartPoint extends Extension {
    void onAppStart(App app);
}
