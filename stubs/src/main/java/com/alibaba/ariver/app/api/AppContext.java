package com.alibaba.ariver.app.api;

import com.alibaba.ariver.app.api.ui.tabbar.TabBar;

// Stand-in for the mini-app kernel's AppContext: the app's window side (activity, tab bar).
public interface AppContext {
    /** The app's tab bar, or null when app.json has none. */
    TabBar getTabBar();
}
