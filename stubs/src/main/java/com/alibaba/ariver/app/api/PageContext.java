package com.alibaba.ariver.app.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;

// Stand-in for the mini-app kernel's PageContext: where a page is shown (activity, container, title
// bar) and its embed views.
public interface PageContext {
    Activity getActivity();

    void attachPage(Page page);

    ViewGroup getView();

    void addRenderView(View view);

    int getContentViewWidth();

    int getContentViewHeight();

    PageContainer getPageContainer();

    TitleBar getTitleBar();

    EmbedViewManager getEmbedViewManager();

    void applyTransparentTitle(boolean transparent);
}
