package com.alibaba.ariver.resource.api.appinfo;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;

// Stand-in for the mini-app kernel's UpdatePluginParam: which plugin of which host app to fetch the info of.
public class UpdatePluginParam {
    private final String hostAppId;
    private final String pluginId;
    private String requiredVersion;
    private App app;
    private ApiContext apiContext;

    public UpdatePluginParam(String hostAppId, String pluginId) {
        this.hostAppId = hostAppId;
        this.pluginId = pluginId;
    }

    public String getHostAppId() {
        return hostAppId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }

    public void setRequiredVersion(String requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public ApiContext getApiContext() {
        return apiContext;
    }

    public void setApiContext(ApiContext apiContext) {
        this.apiContext = apiContext;
    }
}
