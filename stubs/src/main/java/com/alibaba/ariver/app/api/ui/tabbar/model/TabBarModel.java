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

    private Integer textColor;
    private Integer selectedColor;
    private long backgroundColor = 0xFFFFFFFFL;

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public Integer getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Integer selectedColor) {
        this.selectedColor = selectedColor;
    }

    public long getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(long backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
