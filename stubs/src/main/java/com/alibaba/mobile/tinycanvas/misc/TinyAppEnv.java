package com.alibaba.mobile.tinycanvas.misc;

// Stand-in for the tiny canvas's app environment: which app, session and page a canvas is in.
public class TinyAppEnv {
    private String appId;
    private String appSessionId;
    private String pagePath;
    private String pageId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
