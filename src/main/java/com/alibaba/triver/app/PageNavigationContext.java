/*
 * Adapts a framework Page, together with the TinyApp it belongs to, to the kit's Page interface.
 * Reads and actions go to the page, its render, its page context or the app's tab bar. Each
 * returns null, false or -1, or does nothing, when a link in that chain is missing. Window info is
 * built once from the start params and stored on the page, so later calls and other holders of the
 * same page share it.
 */
package com.alibaba.triver.app;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.utils.CommonUtils;

/**
 * A page of a running app as the kit's Page: what the host proxies (title bar, loading, error views) see of it.
 */
public class PageNavigationContext implements com.alibaba.triver.kit.api.Page {
    private final Page page;
    private final TinyApp app;

    public PageNavigationContext(Page page, TinyApp app) {
        this.page = page;
        this.app = app;
    }

    @Override
    public TinyApp getApp() {
        return app;
    }

    @Override
    public WindowInfoModel getWindowInfo() {
        if (page == null) {
            return null;
        }
        // the page's window (app.json's "window" and the page's own params, as its start params), read once
        WindowInfoModel windowInfo = page.getData(WindowInfoModel.class);
        // The conversion runs only when nothing is stored on the page yet.
        if (windowInfo == null) {
            windowInfo = CommonUtils.convertWindowModel(page.getStartParams());
            page.setData(WindowInfoModel.class, windowInfo);
        }
        return windowInfo;
    }

    @Override
    public boolean isHomePage() {
        return page != null && TRiverUtils.isHomePage(page);
    }

    @Override
    public boolean canGoback() {
        return page != null && TRiverUtils.canGoBack(page);
    }

    @Override
    public boolean isStartPage() {
        return page != null && TRiverUtils.isStartPage(page);
    }

    @Override
    public void reload() {
        if (page != null && page.getRender() != null) {
            // The page object and its stored data stay as they are; only the render is asked to
            // load again.
            LoadParams params = new LoadParams();
            params.url = page.getPageURI();
            params.forceLoad = true;
            page.getRender().load(params);
        }
    }

    @Override
    public void applyTransparentTitle(boolean transparent) {
        if (page != null && page.getPageContext() != null) {
            page.getPageContext().applyTransparentTitle(transparent);
        }
    }

    @Override
    public boolean isFirstTab() {
        return page != null && TRiverUtils.isFirstTab(page);
    }

    @Override
    public String getPagePath() {
        return page != null ? TRiverUtils.pageNameFilter(page.getPageURI()) : null;
    }

    @Override
    public int getIndex() {
        // -1 when there is no page or app; otherwise, the page's position among the app's
        // children.
        return page != null && page.getApp() != null ? page.getApp().getIndexOfChild(page) : -1;
    }

    @Override
    public Bundle getStartParams() {
        return page != null ? page.getStartParams() : null;
    }

    @Override
    public void scrollToTop() {
        if (page != null && page.getRender() != null) {
            // No data is sent with the event, and with no render the event is dropped.
            EngineUtils.sendToRender(page.getRender(), "scrollToTop", null, null);
        }
    }

    @Override
    public Bundle getSceneParams() {
        return page != null ? page.getSceneParams() : null;
    }

    @Override
    public Bitmap captureView() {
        // Null when the page or its render is missing.
        return page != null && page.getRender() != null ? page.getRender().getCapture(0) : null;
    }

    @Override
    public boolean isTabPage() {
        // Every step from the page to the tab bar must exist, so an app context without a tab bar,
        // such as EmbedAppContext's, gives false.
        return page != null && page.getApp() != null && page.getApp().getAppContext() != null
                && page.getApp().getAppContext().getTabBar() != null && page.getApp().getAppContext().getTabBar().isTabPage(page);
    }
}
