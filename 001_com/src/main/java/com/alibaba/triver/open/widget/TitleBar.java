package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.ITitleBar;

import java.util.Map;

/**
 * The open container's title bar: a TRiverTitleView with a back button on the left, the app name
 * in the centre and a close button on the right. Buttons and texts the app adds are not shown.
 */
public class TitleBar implements ITitleBar {

    private final Context context;

    private final TRiverTitleView titleView;

    private final BackAction backAction = new BackAction();

    private final AppNameAction nameAction = new AppNameAction();

    private final CloseAction closeAction = new CloseAction();

    private Page page;

    private boolean translucent;

    public TitleBar(Context context) {
        this.context = context;
        titleView = new TRiverTitleView(context);
        titleView.addLeftAction(backAction);
        titleView.addCenterAction(nameAction, 0);
        titleView.addRightAction(closeAction);
        // The back button shows only for a page that can go back (see attachPage).
        backAction.getView(context).setVisibility(View.GONE);
        backAction.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TitleBar.this.context instanceof Activity) {
                    ((Activity) TitleBar.this.context).onBackPressed();
                }
            }
        });
    }

    @Override
    public void attachPage(Page page) {
        this.page = page;
        titleView.attachPage(page);
        for (Action action : titleView.getActions()) {
            action.attatchPage(page);
        }
        backAction.getView(context).setVisibility(page.canGoback() ? View.VISIBLE : View.GONE);
        WindowInfoModel windowInfo = page.getWindowInfo();
        if (windowInfo != null) {
            if (!TextUtils.isEmpty(windowInfo.defaultTitle)) {
                nameAction.setName(windowInfo.defaultTitle);
            }
            if (!TextUtils.isEmpty(windowInfo.navigationBarTextStyle)) {
                titleView.setStyle(windowInfo.navigationBarTextStyle);
            }
            if (!TextUtils.isEmpty(windowInfo.titleBarColor)) {
                setTitleBarBgColor(windowInfo.titleBarColor);
            }
            titleView.setVisibility(windowInfo.showNavigationBar ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean addLeftButton(String text, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addLeftButton(Drawable drawable, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addLeftText(String text, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightButton(String text, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightButton(Drawable drawable, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightText(String text, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightText(String text, Map<String, Object> config) {
        return false;
    }

    @Override
    public void setTitleBarBgDrawable(String bgUrl) {
    }

    @Override
    public void setTitleBarBgDrawable(Drawable drawable) {
        titleView.setTitleBarBgDrawable(drawable);
    }

    @Override
    public void setTitleBarBgColor(String bgColor) {
        try {
            titleView.setTitleBarBgColor(Color.parseColor(bgColor));
        } catch (IllegalArgumentException e) {
            // An unreadable colour leaves the background as it is.
        }
    }

    @Override
    public void resetBackground() {
        titleView.setTitleBarBgColor(Color.WHITE);
    }

    @Override
    public void reset() {
        if (page != null) {
            resetTitle(page);
        }
    }

    @Override
    public int getBarHeight() {
        return titleView.getBarHeight();
    }

    @Override
    public boolean showTitleBar(NavigatorBarAnimType animType) {
        titleView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean hideTitleBar(NavigatorBarAnimType animType) {
        titleView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean setStyle(String style) {
        titleView.setStyle(style);
        return true;
    }

    @Override
    public boolean setLogo(String url) {
        titleView.setLogo(url);
        return true;
    }

    @Override
    public boolean setLogo(Drawable drawable) {
        titleView.setLogo(drawable);
        return true;
    }

    @Override
    public boolean setTitle(String title, String titleColor, String icon, String iconTitle) {
        titleView.setTitle(title);
        return true;
    }

    @Override
    public boolean setTitle(String title, String titleColor, Drawable drawable, String iconTitle) {
        titleView.setTitle(title);
        return true;
    }

    @Override
    public long getTitleColor() {
        return nameAction.getTitleColor();
    }

    @Override
    public boolean hideShareMenu() {
        return false;
    }

    @Override
    public boolean hideBackHome() {
        return false;
    }

    @Override
    public boolean showBackButton() {
        backAction.getView(context).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean hideBackButton() {
        backAction.getView(context).setVisibility(View.GONE);
        return true;
    }

    @Override
    public View getDivider() {
        return null;
    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        this.translucent = translucent;
        return true;
    }

    @Override
    public boolean setAlpha(int alpha) {
        titleView.setTitleBarAlpha(alpha);
        return true;
    }

    @Override
    public boolean setBorderBottomColor(String borderBottomColor) {
        return false;
    }

    @Override
    public boolean showBackToHomepage() {
        return false;
    }

    @Override
    public boolean setBackButton(String backButton) {
        return false;
    }

    @Override
    public void onShow() {
        titleView.showActions();
    }

    @Override
    public void onHide() {
        titleView.hideActions();
    }

    @Override
    public boolean isTranslucent() {
        return translucent;
    }

    @Override
    public View getContentView() {
        return titleView;
    }

    @Override
    public void clearLeftButtons() {
    }

    @Override
    public void clearRightButtons() {
    }

    @Override
    public void clearCenterButtons() {
    }

    @Override
    public void clearBottomButtons() {
        titleView.clearBottomAction();
    }

    @Override
    public void resetTitle(Page page) {
        WindowInfoModel windowInfo = page.getWindowInfo();
        nameAction.setName(windowInfo != null ? windowInfo.defaultTitle : null);
    }

    @Override
    public void enableFavor() {
    }

    @Override
    public <T> T getAction(Class<T> actionClass) {
        return titleView.getAction(actionClass);
    }

    @Override
    public void removeAction(Action action) {
        titleView.removeAction(action);
    }

    @Override
    public void onDestroy() {
        titleView.destroyActions();
    }
}
