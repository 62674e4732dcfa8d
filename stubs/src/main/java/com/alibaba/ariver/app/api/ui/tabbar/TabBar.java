package com.alibaba.ariver.app.api.ui.tabbar;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;

// Stand-in for the mini-app kernel's TabBar: the tab bar of an app and the pages it switches between.
public interface TabBar {
    TabBarModel getTabbarModel();

    boolean isTabPage(Page page);
}
