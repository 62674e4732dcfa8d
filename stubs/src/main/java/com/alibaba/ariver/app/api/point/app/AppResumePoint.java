package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's AppResumePoint: told when an app comes back to the foreground.
public interface AppResumePoint extends Extension {
    void onAppResume(App app);
}
