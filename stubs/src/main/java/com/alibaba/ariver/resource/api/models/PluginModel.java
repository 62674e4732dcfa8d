package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's PluginModel: the info of one plugin of an app, as a bean.
public class PluginModel {
    private String appKey;
    private String developerVersion;
    private String packageSize;
    private String packageUrl;
    private String requireVersion;
    private String appId;
    private String version;
    private JSONObject extendInfo;
    private JSONObject permission;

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

    /** The plugin's permission as JSON (PermissionModel.generateFromJSON reads it). */
    public JSONObject getPermission() {
        return permission;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeveloperVersion() {
        return developerVersion;
    }

    public void setDeveloperVersion(String developerVersion) {
        this.developerVersion = developerVersion;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getRequireVersion() {
        return requireVersion;
    }

    public void setRequireVersion(String requireVersion) {
        this.requireVersion = requireVersion;
    }

    public void setPermission(JSONObject permission) {
        this.permission = permission;
    }
}
