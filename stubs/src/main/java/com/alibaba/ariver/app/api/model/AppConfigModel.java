package com.alibaba.ariver.app.api.model;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

// Stand-in for the mini-app kernel's AppConfigModel: the app.json of a mini-app package: its pages, the launch params under "window" and its "tabBar", as a bean.
public class AppConfigModel {
    private List<String> pages;
    private JSONObject appLaunchParams;
    private JSONObject tabBar;

    public JSONObject getTabBar() {
        return tabBar;
    }

    public void setTabBar(JSONObject tabBar) {
        this.tabBar = tabBar;
    }

    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    @JsonProperty("window")
    public JSONObject getAppLaunchParams() {
        return appLaunchParams;
    }

    @JsonProperty("window")
    public void setAppLaunchParams(JSONObject appLaunchParams) {
        this.appLaunchParams = appLaunchParams;
    }
}
