/*
 * The view is built once in the constructor: the title bar's content, at its own height, sits
 * above the container's view, which takes the remaining height by weight. Later calls forward to
 * those two parts, and sizes read zero when there is no container or container view.
 */
package com.alibaba.ariver.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

// Stand-in for the mini-app kernel's page context in an activity: the page's view is its title bar above its page container.
public class ActivityPageContext implements PageContext {
    private final Activity activity;
    private final TitleBar titleBar;
    private final PageContainer pageContainer;
    private final LinearLayout view;
    private EmbedViewManager embedViewManager;

    public ActivityPageContext(Activity activity, TitleBar titleBar, PageContainer pageContainer) {
        this.activity = activity;
        this.titleBar = titleBar;
        this.pageContainer = pageContainer;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        if (titleBar != null && titleBar.getContent() != null) {
            view.addView(titleBar.getContent(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (pageContainer != null && pageContainer.getView() != null) {
            view.addView(pageContainer.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void attachPage(Page page) {
        // a page embedded in this one (a web-view's inner page) joins its context: the embed views stay the first page's
        if (embedViewManager == null) {
            embedViewManager = new EmbedViewManager(page);
        }
        try {
            if (titleBar != null) {
                titleBar.attachPage(page);
            }
            if (pageContainer != null) {
                pageContainer.attachPage(page);
            }
        } catch (Throwable e) {
            RVLogger.e("AriverApp:PageContext", "attach page error", e);
        }
    }

    @Override
    public ViewGroup getView() {
        return view;
    }

    @Override
    public void addRenderView(View renderView) {
        if (pageContainer != null && renderView != null) {
            pageContainer.addRenderView(renderView);
        }
    }

    @Override
    public int getContentViewWidth() {
        return pageContainer != null && pageContainer.getView() != null ? pageContainer.getView().getWidth() : 0;
    }

    @Override
    public int getContentViewHeight() {
        return pageContainer != null && pageContainer.getView() != null ? pageContainer.getView().getHeight() : 0;
    }

    @Override
    public PageContainer getPageContainer() {
        return pageContainer;
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public EmbedViewManager getEmbedViewManager() {
        return embedViewManager;
    }

    @Override
    public void applyTransparentTitle(boolean transparent) {
        if (titleBar != null) {
            titleBar.setTransparentTitle(transparent ? "always" : "none");
        }
    }
}
