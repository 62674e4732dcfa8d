package com.alibaba.ariver.resource.api;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.AppModel;

// Stand-in for the mini-app kernel's ResourceContext: the app whose packages are being loaded.
public class ResourceContext {
    private App app;
    private String appId;
    private Bundle startParams;
    private Bundle sceneParams;
    private AppModel appModel;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public String getAppId() {
        if (appId == null && app != null) {
            return app.getAppId();
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Bundle getStartParams() {
        if (startParams == null && app != null) {
            return app.getStartParams();
        }
        return startParams;
    }

    public void setStartParams(Bundle startParams) {
        this.startParams = startParams;
    }

    public Bundle getSceneParams() {
        if (sceneParams == null && app != null) {
            return app.getSceneParams();
        }
        return sceneParams;
    }

    public void setSceneParams(Bundle sceneParams) {
        this.sceneParams = sceneParams;
    }

    public AppModel getAppModel() {
        if (appModel == null && app != null) {
            return app.getData(AppModel.class);
        }
        return appModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }
}
