package com.alibaba.ariver.resource.api.prepare;

import android.os.Bundle;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;

// Stand-in for the mini-app kernel's PrepareContext: the state of one app's prepare flow.
public class PrepareContext {
    public UpdateMode updateMode = UpdateMode.ASYNC;
    private final String appId;
    private final Bundle startParams;
    private final Bundle sceneParams;
    private final AppInfoQuery appInfoQuery;
    private AppModel appModel;
    private EntryInfo entryInfo;
    private boolean originHasAppInfo;

    public PrepareContext(String appId, Bundle startParams, Bundle sceneParams) {
        this.appId = appId;
        this.startParams = startParams != null ? startParams : new Bundle();
        this.sceneParams = sceneParams != null ? sceneParams : new Bundle();
        String version = this.startParams.getString("version");
        this.appInfoQuery = new AppInfoQuery(appId).version(version == null ? "*" : version);
    }

    public String getAppId() {
        return appId;
    }

    public Bundle getStartParams() {
        return startParams;
    }

    public Bundle getSceneParams() {
        return sceneParams;
    }

    public AppInfoQuery getAppInfoQuery() {
        return appInfoQuery;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public void setupAppInfo(AppModel appModel) {
        this.appModel = appModel;
    }

    public boolean isOriginHasAppInfo() {
        return originHasAppInfo;
    }

    public void setOriginHasAppInfo(boolean originHasAppInfo) {
        this.originHasAppInfo = originHasAppInfo;
    }

    public EntryInfo getEntryInfo() {
        return entryInfo;
    }

    public void setEntryInfo(EntryInfo entryInfo) {
        this.entryInfo = entryInfo;
    }

    public PrepareData getPrepareData() {
        PrepareData data = new PrepareData();
        data.setAppId(appId);
        data.setVersion(appModel != null ? appModel.getAppVersion() : appInfoQuery.getVersion());
        return data;
    }
}
