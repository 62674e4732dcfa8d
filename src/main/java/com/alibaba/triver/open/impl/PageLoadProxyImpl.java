/*
 * Supplies the mini-app page chrome: a title bar, the title bar height, a centered circular
 * progress loading view and an error view built by ErrorAction. Each method builds new objects
 * from the given Context and keeps no state between calls.
 */
package com.alibaba.triver.open.impl;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.ILoadingView;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.open.widget.ErrorAction;
import com.alibaba.triver.open.widget.TBCircularProgress;
import com.alibaba.triver.open.widget.TitleBar;

/**
 * 小程序页面Loading样式的实现类
 *
 */

public class PageLoadProxyImpl implements IPageLoadProxy {
    @Override
    public ITitleBar getTitleBar(Context context, TinyApp tinyApp) {
        ITitleBar titleBar = new TitleBar(context);
        return titleBar;
    }

    @Override
    public ITitleBar attachPage(ITitleBar titleBar, Page page) {
        titleBar.attachPage(page);
        return titleBar;
    }

    @Override
    public int getDefaultTitleBarHeight(Context context, TinyApp tinyApp) {
        // Starts from the action bar dimension. On KitKat and later the status bar height is
        // added, so the result covers both areas, and MIUI notch devices lose 3dp. Example: a
        // 144px bar and a 72px status bar at density 3 on a notch device give 144 + 72 − 9 =
        // 207px.
        int height = context.getResources().getDimensionPixelSize(R.dimen.triver_action_bar_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height += CommonUtils.getStatusBarHeight(context);
            // MIUI notch devices get a slightly smaller title bar
            if ("1".equals(CommonUtils.get("ro.miui.notch"))) {
                height -= CommonUtils.dip2px(context, 3);
            }
        }
        return height;
    }

    @Override
    public ILoadingView getLoadingView(Context context, Page page) {
        final TBCircularProgress progress = new TBCircularProgress(context);
        // The FrameLayout fills its parent and the 100dp progress ring is centered inside it, so
        // the ring stays in the middle whatever size the page area has.
        final FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CommonUtils.dip2px(context, 100), CommonUtils.dip2px(context, 100));
        layoutParams.gravity = Gravity.CENTER;
        progress.setLayoutParams(layoutParams);
        frameLayout.addView(progress);
        return new ILoadingView() {
            @Override
            public void update(String percentage) {
                progress.setProgressText(percentage);
            }

            @Override
            public View getContentView() {
                return frameLayout;
            }
        };
    }

    @Override
    public View getErrorView(Context context, Page page, ErrorInfo errorInfo) {
        // A fresh ErrorAction is made on each call. It is bound to the page before getView builds
        // the view, and only afterwards does showError receive the error info, with false as its
        // flag.
        ErrorAction errorAction = new ErrorAction();
        errorAction.attatchPage(page);
        View view = errorAction.getView(context);
        errorAction.showError(errorInfo, false);
        return view;
    }
}
