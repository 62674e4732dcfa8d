package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

// Stand-in for the mini-app kernel's AppModel: the app info of a mini-app (appInfo, containerInfo, extendInfos, permission), as a bean.
public class AppModel {
    private AppInfoModel appInfoModel;
    private ContainerModel containerInfo;
    private JSONObject extendInfos;
    private PermissionModel permissionModel;

    @JsonProperty("appInfo")
    public AppInfoModel getAppInfoModel() {
        return appInfoModel;
    }

    @JsonProperty("appInfo")
    public void setAppInfoModel(AppInfoModel appInfoModel) {
        this.appInfoModel = appInfoModel;
    }

    public ContainerModel getContainerInfo() {
        return containerInfo;
    }

    public void setContainerInfo(ContainerModel containerInfo) {
        this.containerInfo = containerInfo;
    }

    public JSONObject getExtendInfos() {
        return extendInfos;
    }

    public void setExtendInfos(JSONObject extendInfos) {
        this.extendInfos = extendInfos;
    }

    @JsonProperty("permission")
    public PermissionModel getPermissionModel() {
        return permissionModel;
    }

    @JsonProperty("permission")
    public void setPermissionModel(PermissionModel permissionModel) {
        this.permissionModel = permissionModel;
    }

    /** The app id of appInfo. */
    @JsonIgnore
    public String getAppId() {
        return appInfoModel == null ? null : appInfoModel.getAppId();
    }

    /** The deployed version of appInfo. */
    @JsonIgnore
    public String getAppVersion() {
        return appInfoModel == null ? null : appInfoModel.getVersion();
    }
}
