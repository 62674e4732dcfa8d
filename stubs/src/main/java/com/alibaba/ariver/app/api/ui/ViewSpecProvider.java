package com.alibaba.ariver.app.api.ui;

// Stand-in for the mini-app kernel's ViewSpecProvider: the sizes of an app's title bar and tab bar, as layout specs.
public interface ViewSpecProvider {
    int getTitleBarHeightSpec();

    int getTabBarHeightSpec();
}
