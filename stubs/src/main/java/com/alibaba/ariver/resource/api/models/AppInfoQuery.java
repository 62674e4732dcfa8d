package com.alibaba.ariver.resource.api.models;

// Stand-in for the mini-app kernel's AppInfoQuery: a look-up of an app's info by app id, version ("*" = any) and scene.
public class AppInfoQuery {
    private final String appId;
    private String version = "*";
    private AppInfoScene scene;
    private boolean disableCache;

    public AppInfoQuery(String appId) {
        this.appId = appId;
    }

    public static AppInfoQuery make(String appId) {
        return new AppInfoQuery(appId);
    }

    public AppInfoQuery version(String version) {
        this.version = version;
        return this;
    }

    public AppInfoQuery scene(AppInfoScene scene) {
        this.scene = scene;
        return this;
    }

    public AppInfoQuery disableCache() {
        this.disableCache = true;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public AppInfoScene getScene() {
        return scene;
    }

    public boolean isDisableCache() {
        return disableCache;
    }

    public boolean isOnlineScene() {
        return scene == null || scene == AppInfoScene.ONLINE;
    }
}
