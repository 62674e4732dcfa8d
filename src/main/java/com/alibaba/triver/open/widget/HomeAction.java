/*
 * Builds the home button once from ImageAction's view with a revert icon. A click pops the
 * attached page's app to its home when that app is an AppNavigator, and hide and show toggle the
 * view between GONE and VISIBLE.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.widget.action.IHideableAction;
import com.alibaba.triver.kit.api.widget.action.IHomeAction;

/**
 * The back-to-homepage button (showBackToHomepage): a click pops the app back to its first page.
 */
public class HomeAction extends ImageAction implements IHomeAction, IHideableAction {
    private Page page;
    private View view;

    @Override
    public View getView(Context context) {
        // Because the view is reused, the icon and click listener are set only on the first call.
        if (view != null) {
            return view;
        }
        view = super.getView(context);
        view.setContentDescription("首页");
        loadImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_revert), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before a page is attached, or when the app is not an
                // AppNavigator.
                if (page != null && page.getApp() instanceof AppNavigator) {
                    ((AppNavigator) page.getApp()).popToHome();
                }
            }
        });
        return view;
    }

    @Override
    public void attatchPage(Page page) {
        super.attatchPage(page);
        this.page = page;
    }

    @Override
    public void hide() {
        // Before getView has run, this call does nothing.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
