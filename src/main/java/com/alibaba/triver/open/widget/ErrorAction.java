/*
 * Shows an error screen with a single button that sends the user elsewhere through the router
 * proxy and then closes the current activity. getView creates the error view once and wires the
 * button. It also records the latest context, which the button later uses to finish the activity.
 * attatchPage supplies the page whose app start URL is passed to the downgrade call.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.open.api.DowngradeEnum;
import com.alibaba.triver.open.proxy.IRouterProxy;

public class ErrorAction extends Action {

    TBErrorView errorView;

    private Page page;

    Context context;

    @Override
    public View getView(final Context context) {
        // The context is refreshed on every call, even when the cached error view is reused, so
        // finish targets the most recent caller's context.
        this.context = context;
        if (errorView == null) {
            errorView = new TBErrorView(context);
            errorView.setBackgroundColor(Color.parseColor("#f4f4f4"));

            errorView.setButton(TBErrorView.ButtonType.BUTTON_LEFT, "前往淘宝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless a page with an app is attached; the downgrade uses
                    // the app's start URL and the UNKNOWN downgrade key.
                    if (page != null && page.getApp() != null) {
                        RVProxy.get(IRouterProxy.class).downgrade(context, null,
                                page.getApp().getStartUrl(), DowngradeEnum.UNKNOWN.getKey());
                        if (ErrorAction.this.context instanceof Activity) {
                            // Finishing is posted so the downgrade navigation starts before the
                            // activity is torn down.
                            errorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity)ErrorAction.this.context).finish();
                                }
                            });
                        }
                    }
                }
            });
        }

        return errorView;
    }

    @Override
    public void attatchPage(Page page) {
        super.attatchPage(page);
        this.page = page;
    }

    public void showError(ErrorInfo error, boolean showRetryBtn) {
        // Error details are forwarded only after getView has built the view.
        if (errorView != null) {
            errorView.setError(error);
        }
    }
}
