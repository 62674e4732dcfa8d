package com.alibaba.ariver.app.api.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.loading.LoadingView;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's RVViewFactory: makes the views of an app (page container, tab bar, title bar, error and loading views).
public interface RVViewFactory extends Proxiable {
    void preload(Context context);

    PageContainer createPageContainer(Context context, App app, ViewGroup containerView);

    TabBar createTabBar(Context context, App app, IFragmentManager fragmentManager, ViewGroup containerView);

    TitleBar createTitleBar(Context context, App app);

    ErrorView createErrorView(Context context);

    LoadingView createLoadingView(Context context, Page page);
}
