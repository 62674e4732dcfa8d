package com.alibaba.ariver.app.view;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;

// Stand-in for the mini-app kernel's EmbedPageContext: the context of a page embedded in a host's view
// (no title bar or page container of its own).
public abstract class EmbedPageContext implements PageContext {
    private final Context mContext;
    private EmbedViewManager mEmbedViewManager;
    private Page mPage;

    public EmbedPageContext(Context context) {
        mContext = context;
    }

    @Override
    public Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    @Override
    public void attachPage(Page page) {
        // a page embedded in this one (a web-view's inner page) joins its context: the embed views stay the first page's
        if (mPage == null) {
            mPage = page;
        }
    }

    @Override
    public PageContainer getPageContainer() {
        return null;
    }

    @Override
    public TitleBar getTitleBar() {
        return null;
    }

    @Override
    public synchronized EmbedViewManager getEmbedViewManager() {
        if (mEmbedViewManager == null) {
            mEmbedViewManager = new EmbedViewManager(mPage);
        }
        return mEmbedViewManager;
    }

    @Override
    public void applyTransparentTitle(boolean transparent) {
    }
}
