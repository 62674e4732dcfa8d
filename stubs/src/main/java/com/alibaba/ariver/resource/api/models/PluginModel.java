package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's PluginModel: the info of one plugin of an app, as a bean.
public class PluginModel {
    private String appId;
    private String version;
    private JSONObject extendInfo;
    private PermissionModel permission;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public JSONObject getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(JSONObject extendInfo) {
        this.extendInfo = extendInfo;
    }

    public PermissionModel getPermission() {
        return permission;
    }

    public void setPermission(PermissionModel permission) {
        this.permission = permission;
    }
}
