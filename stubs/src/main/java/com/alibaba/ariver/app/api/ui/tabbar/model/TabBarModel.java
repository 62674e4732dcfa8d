package com.alibaba.ariver.app.api.ui.tabbar.model;

import java.util.List;

// Stand-in for the mini-app kernel's TabBarModel: the tabBar of app.json, as a bean.
public class TabBarModel {
    private List<TabBarItemModel> items;

    public List<TabBarItemModel> getItems() {
        return items;
    }

    public void setItems(List<TabBarItemModel> items) {
        this.items = items;
    }
}
