/*
 * Shows and hides one loading overlay per page. The overlay is created through IPageLoadProxy on
 * the first show, added over the page container's view, and reused by later shows. show can delay
 * visibility by posting delayedShowTask; dismiss cancels that task and hides the overlay without
 * removing it. backPressed consumes back presses while the overlay is visible.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.loading.LoadingView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.widget.ILoadingView;

public class PageLoadingView implements LoadingView {

    private Context context;
    private Page page;
    private ILoadingView loadingView;
    private boolean dismissOnBack;

    public PageLoadingView(Context context, Page page) {
        this.context = context;
        this.page = page;
    }

    @Override
    public void show(String text, int delayedDisplay, boolean backCantExist) {
        // The backCantExist flag, kept as dismissOnBack for backPressed; true lets back hide the
        // overlay.
        this.dismissOnBack = backCantExist;
        if (loadingView == null) {
            loadingView = RVProxy.get(IPageLoadProxy.class).getLoadingView(context, new PageNavigationContext(page, new AppNavigator(page.getApp())));
            page.getPageContext().getPageContainer().getView().addView(loadingView.getContentView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (loadingView != null) {
            loadingView.update(text);
            // delayedDisplay 300 hides the overlay now and shows it 300 ms later unless dismiss
            // runs first. Zero or less shows it at once.
            if (delayedDisplay > 0) {
                loadingView.getContentView().setVisibility(View.GONE);
                loadingView.getContentView().postDelayed(delayedShowTask, delayedDisplay);
            } else if (loadingView.getContentView().getVisibility() == View.GONE) {
                loadingView.getContentView().setVisibility(View.VISIBLE);
            }
        }
    }

    private Runnable delayedShowTask = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getContentView().getVisibility() == View.GONE) {
                loadingView.getContentView().setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void dismiss() {
        if (loadingView == null) {
            return;
        }
        // Removing the pending task first keeps a delayed show from bringing the overlay back
        // after dismissal.
        loadingView.getContentView().removeCallbacks(delayedShowTask);
        if (loadingView.getContentView().getVisibility() == View.VISIBLE) {
            loadingView.getContentView().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean backPressed() {
        // While the overlay is visible, back is always consumed. It hides the overlay only when
        // dismissOnBack is set; otherwise back is just blocked.
        if (loadingView != null && loadingView.getContentView().getVisibility() == View.VISIBLE) {
            if (dismissOnBack) {
                loadingView.getContentView().setVisibility(View.GONE);
                return true;
            } else {
                return true;
            }
        }
        return false;
    }
}
