package com.alibaba.ariver.app.ui;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarBadgeModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;

import java.util.ArrayList;

// Stand-in for the mini-app kernel's BaseTabBar: the model side of a tab bar (items, current tab, switching pages);
// subclasses draw it.
public abstract class BaseTabBar implements TabBar {
    private final App app;
    private final IFragmentManager fragmentManager;
    private TabBarModel tabBarModel;
    private int currentIndex;
    private boolean showing;

    public BaseTabBar(App app, IFragmentManager fragmentManager) {
        this.app = app;
        this.fragmentManager = fragmentManager;
    }

    public App getApp() {
        return app;
    }

    public void init(TabBarModel tabBarModel) {
        this.tabBarModel = tabBarModel;
        if (tabBarModel.getItems() == null) {
            tabBarModel.setItems(new ArrayList<TabBarItemModel>());
        }
    }

    @Override
    public TabBarModel getTabbarModel() {
        return tabBarModel;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Adds the tabs of the model, the one of page selected. */
    public void create(Page page) {
        int index = indexOf(page);
        currentIndex = index >= 0 ? index : 0;
        ArrayList<TabBarItemModel> items = new ArrayList<>(tabBarModel.getItems());
        tabBarModel.getItems().clear();
        for (int i = 0; i < items.size(); i++) {
            addTabItem(i, items.get(i), i == currentIndex);
        }
        showing = true;
    }

    public void addTabItem(int index, TabBarItemModel item, boolean selected) {
        tabBarModel.getItems().add(index, item);
    }

    public void removeTabItem(int index) {
        tabBarModel.getItems().remove(index);
    }

    public void setTabItem(int index, TabBarItemModel item) {
        TabBarItemModel saved = tabBarModel.getItems().get(index);
        if (!TextUtils.isEmpty(item.getName())) {
            saved.setName(item.getName());
        }
        if (!TextUtils.isEmpty(item.getIcon())) {
            saved.setIcon(item.getIcon());
        }
        if (!TextUtils.isEmpty(item.getActiveIcon())) {
            saved.setActiveIcon(item.getActiveIcon());
        }
    }

    public void show(Page page, @Nullable Animation animation) {
        showing = true;
    }

    public void hide(@Nullable Animation animation) {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setTabBarBadge(int index, TabBarBadgeModel badge) {
    }

    public void removeTabBarBadge(int index) {
    }

    public void reset() {
        currentIndex = 0;
        if (tabBarModel != null && tabBarModel.getItems() != null) {
            tabBarModel.getItems().clear();
        }
    }

    public void changeTabBarStyle(TabBarModel style, @Nullable Integer currentTabIndex) {
        if (style.getTextColor() != null) {
            tabBarModel.setTextColor(style.getTextColor());
        }
        if (style.getSelectedColor() != null) {
            tabBarModel.setSelectedColor(style.getSelectedColor());
        }
        tabBarModel.setBackgroundColor(style.getBackgroundColor());
    }

    /** Makes index the current tab. */
    protected void onSwitchTab(int index, int flag) {
        currentIndex = index;
    }

    /** Shows the page of tab index in place of the pages shown (when it is not the active one) and selects the tab. */
    public boolean switchTab(int index, int flag) {
        if (index < 0 || index >= tabBarModel.getItems().size()) {
            return false;
        }
        String url = tabBarModel.getItems().get(index).getUrl();
        Page active = app.getActivePage();
        if (url != null && (active == null || !url.equals(active.getPageURI()))) {
            app.pushPage(url, null, null);
            if (app instanceof AppNode && app.getActivePage() != active) {
                ((AppNode) app).closeBelow(app.getActivePage(), null);
            }
        }
        onSwitchTab(index, flag);
        return true;
    }

    @Override
    public boolean isTabPage(Page page) {
        return indexOf(page) >= 0;
    }

    private int indexOf(Page page) {
        if (page == null || tabBarModel == null || tabBarModel.getItems() == null) {
            return -1;
        }
        String uri = page.getPageURI();
        for (int i = 0; i < tabBarModel.getItems().size(); i++) {
            String url = tabBarModel.getItems().get(i).getUrl();
            if (url != null && uri != null && (uri.equals(url) || uri.endsWith("#" + url) || uri.endsWith(url))) {
                return i;
            }
        }
        return -1;
    }
}
