package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.models.AppModel;

// Stand-in for the mini-app kernel's AppModelInitPoint: told the app info an app starts with.
public interface AppModelInitPoint extends Extension {
    void onGetAppInfo(AppModel appModel);
}
