/*
 * Keeps the title bar view in step with page visibility: hide and pause call onHide, while resume
 * and show call onShow. Each callback posts its work to the UI executor from RVExecutorService, so
 * the view is changed on that executor whatever thread delivers the event. Only TriverTitleBar
 * instances are affected. Pages without a page context, or with another title bar type, are left
 * alone.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.content.TriverTitleBar;

public class TitleBarExtension implements PageHidePoint, PagePausePoint, PageResumePoint, PageShowPoint {
    @Override
    public void onPageHide(final Page page) {
        // The page context is read inside the runnable when it runs, not when the event arrives,
        // so a context that is gone by then is caught by the null check.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar)titleBar).getTitleBarView().onHide();
                    }
                }
            }
        });
    }

    @Override
    public void onPagePause(final Page page) {
        // Pause is handled exactly like hide, so the title bar view also gets onHide when the page
        // pauses without being hidden.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar)titleBar).getTitleBarView().onHide();
                    }
                }
            }
        });
    }

    @Override
    public void onPageResume(final Page page) {
        // Resume mirrors show and calls onShow, pairing with the onHide sent on pause.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar)titleBar).getTitleBarView().onShow();
                    }
                }
            }
        });
    }

    @Override
    public void onPageShow(final Page page, JSONObject params) {
        // The params argument is not used; only the page matters here.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar)titleBar).getTitleBarView().onShow();
                    }
                }
            }
        });
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
