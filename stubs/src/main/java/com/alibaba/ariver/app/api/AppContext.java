package com.alibaba.ariver.app.api;

import android.content.Context;

import com.alibaba.ariver.app.api.ui.tabbar.TabBar;

// Stand-in for the mini-app kernel's AppContext: the app's window side (activity, tab bar).
public interface AppContext {
    /** The app's tab bar, or null when app.json has none. */
    TabBar getTabBar();

    /** The app's Android context (its activity while shown). */
    Context getContext();

    com.alibaba.ariver.app.api.ui.loading.SplashView getSplashView();

    com.alibaba.ariver.app.api.ui.ViewSpecProvider getViewSpecProvider();

    /** The view the app's pages are shown in. */
    android.view.ViewGroup getContentView();

    /** Where the app's tab bar goes (below its pages); null: the app shows no tab bar. */
    default android.view.ViewGroup getTabBarContainer() {
        return null;
    }

    /** Keeps the tab bar made for the app (see getTabBar). */
    default void setTabBar(TabBar tabBar) {
    }

    /** The context a page of an embedded app is shown in; null (the default) shows pages in the content view. */
    default PageContext createPageContext(Page page) {
        return null;
    }
}
