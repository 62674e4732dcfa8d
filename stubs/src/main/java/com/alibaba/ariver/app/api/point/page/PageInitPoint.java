package com.alibaba.ariver.app.api.point.page;

import android.os.Bundle;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the mini-app kernel's PageInitPoint: told when a page is created, with its url and params.
public interface PageInitPoint extends Extension {
    void onPageInit(String pageUrl, Bundle startParams, Bundle sceneParams);
}
