package com.alibaba.ariver.app.ui;

import android.app.Activity;

import com.alibaba.ariver.app.api.ui.ViewSpecProvider;

// Stand-in for the mini-app kernel's DefaultViewSpecProvider: title bar 48dp and tab bar 56dp, in px of the activity's screen.
public class DefaultViewSpecProvider implements ViewSpecProvider {
    private final Activity activity;

    public DefaultViewSpecProvider(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected int getTitleBarHeight() {
        return dp(48);
    }

    protected int getTabBarHeight() {
        return dp(56);
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getTitleBarHeightSpec() {
        return getTitleBarHeight();
    }

    @Override
    public int getTabBarHeightSpec() {
        return getTabBarHeight();
    }
}
