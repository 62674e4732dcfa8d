/*
 * A base context for an app shown inside a host FragmentActivity. Subclasses supply only the
 * no-argument createPageContext. The framework hook ignores its page argument, so every page gets
 * whatever the subclass builds next. Tab bar, splash, view spec and content view are all null, so
 * callers must handle their absence, and the activity also serves as the context.
 */
package com.alibaba.triver.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.ui.ViewSpecProvider;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.view.EmbedPageContext;

/**
 * The context of an app embedded in a host activity's own view: no tab bar, title bar, splash or
 * content view of its own. Each page is shown in the page context createPageContext makes, which
 * takes the page's render view.
 */
public abstract class EmbedAppContext implements AppContext {

    private final App app;

    private final FragmentActivity activity;

    /** The index of the page the app starts on. */
    private final int startPage;

    public EmbedAppContext(App app, FragmentActivity activity, int startPage) {
        this.app = app;
        this.activity = activity;
        this.startPage = startPage;
    }

    /** A new context for the next page of the app. */
    protected abstract EmbedPageContext createPageContext();

    @Override
    public PageContext createPageContext(Page page) {
        // The page is not passed on, so page contexts can differ only if the subclass tracks
        // creation order itself.
        return createPageContext();
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public TabBar getTabBar() {
        return null;
    }

    @Override
    public Context getContext() {
        // The same object that getActivity returns.
        return activity;
    }

    @Override
    public SplashView getSplashView() {
        return null;
    }

    @Override
    public ViewSpecProvider getViewSpecProvider() {
        return null;
    }

    @Override
    public ViewGroup getContentView() {
        return null;
    }
}
