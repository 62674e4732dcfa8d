/*
 * Holds an indeterminate 18dp spinner with a 6dp right margin for a LinearLayout row. It starts
 * GONE, and showLoading and hideLoading switch its visibility once getView has created it.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.action.ILoadingAction;

/**
 * The small spinner beside the title (showNavigationBarLoading); hidden until shown.
 */
public class LoadingAction extends Action implements ILoadingAction {
    private ProgressBar progressBar;

    @Override
    public View getView(Context context) {
        // Created once; later getView calls return the same bar whatever context is passed.
        if (progressBar == null) {
            progressBar = new ProgressBar(context);
            int size = CommonUtils.dip2px(context, 18);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, CommonUtils.dip2px(context, 6), 0);
            progressBar.setLayoutParams(params);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
        }
        return progressBar;
    }

    @Override
    public void showLoading() {
        // Calls made before getView are dropped, so an early show leaves the spinner hidden when
        // it is built.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
