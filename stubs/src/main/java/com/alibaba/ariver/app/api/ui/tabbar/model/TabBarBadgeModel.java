package com.alibaba.ariver.app.api.ui.tabbar.model;

// Stand-in for the mini-app kernel's TabBarBadgeModel: the badge of a tab (setTabBarBadge JSAPI), as a bean.
public class TabBarBadgeModel {
    private String badgeText;

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }
}
