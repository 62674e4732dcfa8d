package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's PrepareData: what a prepare flow knew when it ended.
public class PrepareData {
    private String appId;
    private String version;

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
}
