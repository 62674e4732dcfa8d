package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's BackKeyDownPoint: asked first when the back key is pressed in an app; true means it was handled.
public interface BackKeyDownPoint extends Extension {
    Boolean intercept(App app);
}
