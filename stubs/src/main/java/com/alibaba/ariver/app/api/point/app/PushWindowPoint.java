package com.alibaba.ariver.app.api.point.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PushWindowPoint: asked before a new page is pushed; true means it was handled.
public interface PushWindowPoint extends Extension {
    boolean handlePushWindow(Page page, String url, Bundle startParams, Bundle sceneParams);
}
