package com.alibaba.ariver.resource.api.appinfo;

// Stand-in for the mini-app kernel's IAppUpdater: fetches app and plugin info.
public interface IAppUpdater {
    void updateApp(UpdateAppParam param, UpdateAppCallback callback);

    void updatePlugin(UpdatePluginParam param, UpdatePluginCallback callback);
}
