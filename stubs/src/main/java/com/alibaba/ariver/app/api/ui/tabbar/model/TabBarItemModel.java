package com.alibaba.ariver.app.api.ui.tabbar.model;

// Stand-in for the mini-app kernel's TabBarItemModel: one tab of the tab bar: the page it opens, as a bean.
public class TabBarItemModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
