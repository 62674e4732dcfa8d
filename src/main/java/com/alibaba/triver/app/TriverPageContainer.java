/*
 * Builds the view tree of one running app inside an activity and hands its pieces to the framework
 * through AppContext. A vertical root holds the page area, which takes all the height left over.
 * The tab bar container is that same root, so a tab bar added to it follows the page area and sits
 * below it. The constructor also puts a loading layer into the page area and wires the loading
 * controller in as the splash view. A class-keyed map holds per-app services, one object per
 * class, which callers put and get by the same class.
 */
package com.alibaba.triver.app;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.ui.ViewSpecProvider;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.triver.content.TriverViewSpecProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The window of a running app in a container activity: its pages, its tab bar (below the pages) and its loading
 * screen. Also holds per-app services (e.g. the action sheet cache) by class.
 */
public class TriverPageContainer implements AppContext {
    private final Activity activity;
    private final App app;
    private final LinearLayout rootView;
    private final FrameLayout pageView;
    private final SplashView splashView;
    private final ViewSpecProvider viewSpecProvider;
    /**
     * Keyed by the exact class passed to putService; getService with a subclass or an interface of
     * it finds nothing.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();
    private TabBar tabBar;
    private boolean tabBarTranslucent;

    /**
     * noLoading is passed straight to the loading controller. The constructor builds the whole
     * tree, so every getter but getTabBar returns a non-null value from the start.
     */
    public TriverPageContainer(Activity activity, App app, boolean noLoading) {
        this.activity = activity;
        this.app = app;
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        pageView = new FrameLayout(activity);
        // Height 0 with weight 1 lets the page area take all the height the tab bar does not use,
        // so the tab bar keeps its own size at the bottom.
        rootView.addView(pageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The view spec provider gets its own navigator built on the app.
        viewSpecProvider = new TriverViewSpecProvider(activity, new AppNavigator(app));
        TriverLoadingController loading = new TriverLoadingController(activity, app, noLoading);
        // the loading screen's own layer over the pages; the app-load proxy fills it and hides it at the end
        FrameLayout loadingView = new FrameLayout(activity);
        pageView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading.setLoadingView(loadingView);
        // The same controller object serves as the splash view, so callers of getSplashView drive
        // the loading screen wired up above.
        splashView = loading;
    }

    /** The view to set as the activity's content. */
    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public TabBar getTabBar() {
        // Null until setTabBar is called.
        return tabBar;
    }

    @Override
    public ViewGroup getTabBarContainer() {
        // This is the root itself, not the page area, so views added here come after the page area
        // in the vertical layout.
        return rootView;
    }

    @Override
    public void setTabBar(TabBar tabBar) {
        // Only records the reference; no view is added here.
        this.tabBar = tabBar;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public SplashView getSplashView() {
        return splashView;
    }

    @Override
    public ViewSpecProvider getViewSpecProvider() {
        return viewSpecProvider;
    }

    @Override
    public ViewGroup getContentView() {
        return pageView;
    }

    public void setTabBarTranslucent(boolean translucent) {
        tabBarTranslucent = translucent;
    }

    public <T> T getService(Class<T> clazz) {
        // Unchecked cast of the stored value to T; the result is null when nothing was put for the
        // class.
        return (T) services.get(clazz);
    }

    public <T> void putService(Class<T> clazz, T service) {
        // Putting again for the same class replaces the earlier service.
        services.put(clazz, service);
    }
}
