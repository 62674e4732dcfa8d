/*
 * Builds the Triver implementation of each UI piece the app shell asks for, a new instance on
 * every call, and preload does no warm-up work. The tab bar is the only piece that can come back
 * absent.
 */
package com.alibaba.triver.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ErrorView;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.loading.LoadingView;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.triver.container.TriverPageContainer;
import com.alibaba.triver.content.PageErrorView;
import com.alibaba.triver.content.PageLoadingView;
import com.alibaba.triver.content.TriverTabBar;
import com.alibaba.triver.content.TriverTitleBar;

public class TriverViewFactory implements RVViewFactory {
    @Override
    public void preload(Context context) {

    }

    @Override
    public PageContainer createPageContainer(Context context, App app, ViewGroup containerView) {
        return new TriverPageContainer(context, app);
    }

    @Override
    public TabBar createTabBar(Context context, App app, IFragmentManager fragmentManager, ViewGroup containerView) {
        TabBar tabBar;
        //如果可以用，则构造；不可用暂时不支持
        if (containerView != null) {
            tabBar = new TriverTabBar(context, app, fragmentManager, containerView);
        } else {
            tabBar = null;
        }
        return tabBar;
    }

    @Override
    public TitleBar createTitleBar(Context context, App app) {
        return new TriverTitleBar(context, app);
    }

    @Override
    public ErrorView createErrorView(Context context) {
        return new PageErrorView(context);
    }

    @Override
    public LoadingView createLoadingView(Context context, Page page) {
        // The loading view is tied to its page, while the error view takes only a context.
        return new PageLoadingView(context, page);
    }

}
