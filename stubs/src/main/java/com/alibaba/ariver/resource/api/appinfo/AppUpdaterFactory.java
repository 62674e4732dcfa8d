package com.alibaba.ariver.resource.api.appinfo;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.RVProxy;

// Stand-in for the mini-app kernel's AppUpdaterFactory: the updater is the IAppUpdater registered with RVProxy.
public class AppUpdaterFactory {
    public static IAppUpdater createUpdater(String appId, Bundle startParams) {
        return RVProxy.get(IAppUpdater.class, true);
    }
}
