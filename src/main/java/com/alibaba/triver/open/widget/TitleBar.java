/*
 * Assembles the open container's title bar on a TRiverTitleView and turns ITitleBar calls into
 * changes on its actions and views. The constructor lays out the fixed actions: back on the left,
 * loading and app name in the centre, close and menu on the right, plus a hidden one-pixel
 * divider. Several parts depend on the page, so attachPage must come first. It hands the page to
 * every action present at that moment and to the click handlers of texts added with a config. It
 * also reads the page's window info for title, style, colour, translucency and visibility. Home
 * and title-icon actions are made on demand and forgotten when their panel is cleared.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.action.IMenuAction;

import java.util.Map;

/**
 * The open container's title bar: a TRiverTitleView with a back button on the left, the app name
 * in the centre and the menu and close buttons on the right. Buttons and texts the app adds go to
 * the left or right panel.
 */
public class TitleBar implements ITitleBar {

    private final Context context;

    private final TRiverTitleView titleView;

    private final BackAction backAction = new BackAction();

    private final AppNameAction nameAction = new AppNameAction();

    private final CloseAction closeAction = new CloseAction();

    private final MenuAction menuAction = new MenuAction();

    private final LoadingAction loadingAction = new LoadingAction();

    /**
     * Created by titleIcon on the first setTitle with an icon, and set back to null by
     * clearCenterButtons along with the other centre actions.
     */
    private ImageAction titleIconAction;

    /**
     * Created by showBackToHomepage. clearLeftButtons resets it to null, so the next call adds a
     * new button to the emptied left panel.
     */
    private HomeAction homeAction;

    /**
     * One pixel high and full width. It stays hidden until setBorderBottomColor gets a colour it
     * can read.
     */
    private final View divider;

    /**
     * Null until attachPage. reset, the clicks of addRightText and showBackToHomepage all check it
     * before use.
     */
    private Page page;

    /**
     * Holds only the last setTranslucent value, for isTranslucent. setAlpha changes the alpha
     * without touching it.
     */
    private boolean translucent;

    public TitleBar(Context context) {
        this.context = context;
        titleView = new TRiverTitleView(context);
        titleView.addLeftAction(backAction);
        titleView.addCenterAction(loadingAction, 0);
        titleView.addCenterAction(nameAction, 0);
        titleView.addRightAction(closeAction);
        titleView.addRightAction(menuAction);
        divider = new View(context);
        divider.setVisibility(View.GONE);
        titleView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The view starts transparent; a bar that is not translucent shows its background.
        setTranslucent(false);
        // The back button shows only for a page that can go back (see attachPage).
        backAction.getView(context).setVisibility(View.GONE);
        // Back goes through the activity's onBackPressed. When the context is not an Activity, the
        // click does nothing.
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
        // Only actions present now get the page. An action added later gets it only where the code
        // passes it on, as showBackToHomepage and enableFavor do.
        for (Action action : titleView.getActions()) {
            action.attatchPage(page);
        }
        backAction.getView(context).setVisibility(page.canGoback() ? View.VISIBLE : View.GONE);
        // Every page except the home page gets a home item in the menu. hideBackHome takes it out
        // again.
        if (!page.isHomePage()) {
            menuAction.addItem(IMenuAction.MENU_TYPE.HOME);
        }
        WindowInfoModel windowInfo = page.getWindowInfo();
        if (windowInfo != null) {
            // Window info overrides the opaque default set by the constructor. Each string setting
            // applies only when it is non-empty, so an empty one keeps what is shown. The bar's
            // visibility always follows showNavigationBar.
            setTranslucent(windowInfo.translucent);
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
        // The action is added to the left panel first, then the given string is loaded into it as
        // an image URL.
        ImageAction action = new ImageAction();
        titleView.addLeftAction(action);
        action.loadImageUrl(text, listener);
        return true;
    }

    @Override
    public boolean addLeftButton(Drawable drawable, View.OnClickListener listener) {
        ImageAction action = new ImageAction();
        titleView.addLeftAction(action);
        action.loadImageDrawable(drawable, listener);
        return true;
    }

    @Override
    public boolean addLeftText(String text, View.OnClickListener listener) {
        titleView.addLeftAction(new TextAction(text, listener));
        return true;
    }

    @Override
    public boolean addRightButton(String text, View.OnClickListener listener) {
        ImageAction action = new ImageAction();
        titleView.addRightAction(action);
        action.loadImageUrl(text, listener);
        return true;
    }

    @Override
    public boolean addRightButton(Drawable drawable, View.OnClickListener listener) {
        ImageAction action = new ImageAction();
        titleView.addRightAction(action);
        action.loadImageDrawable(drawable, listener);
        return true;
    }

    @Override
    public boolean addRightText(String text, View.OnClickListener listener) {
        titleView.addRightAction(new TextAction(text, listener));
        return true;
    }

    @Override
    public boolean addRightText(final String text, final Map<String, Object> config) {
        // The config's "title" is shown when given, else the text; a click sends the text as an
        // event to the app with the config as its data.
        Object title = config != null ? config.get("title") : null;
        // Example: text "share" with config {"title":"Share"} shows "Share", and a click sends the
        // global event "share" with the config as data. A config that is a plain Map rather than a
        // JSONObject sends null data. With no title, the text itself is shown.
        titleView.addRightAction(new TextAction(title != null ? String.valueOf(title) : text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before attachPage, or when the page has no app, the click does nothing.
                if (page != null && page.getApp() != null) {
                    page.getApp().sendGlobalEvent(text, config instanceof JSONObject ? (JSONObject) config : null);
                }
            }
        }));
        return true;
    }

    @Override
    public void setTitleBarBgDrawable(String bgUrl) {
        // An empty URL leaves the background as it is.
        if (TextUtils.isEmpty(bgUrl)) {
            return;
        }
        // The drawable is set through titleView.post, so it runs on the view's UI thread whichever
        // thread calls the listener. A null drawable (the load failed) changes nothing.
        RVProxy.get(IImageProxy.class).loadImage(bgUrl, null, new IImageProxy.ImageListener() {
            @Override
            public void onImageFinish(final Drawable drawable) {
                if (drawable != null) {
                    titleView.post(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setTitleBarBgDrawable(drawable);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setTitleBarBgDrawable(Drawable drawable) {
        titleView.setTitleBarBgDrawable(drawable);
    }

    @Override
    public void setTitleBarBgColor(String bgColor) {
        try {
            // "#rrggbb" or a name; the kernel's title bar and the window model send an ARGB int as
            // decimal text ("-65536").
            titleView.setTitleBarBgColor(bgColor != null && bgColor.matches("-?\\d+")
                    ? (int) Long.parseLong(bgColor) : Color.parseColor(bgColor));
        } catch (IllegalArgumentException e) {
            // An unreadable colour leaves the background as it is.
        }
    }

    @Override
    public void resetBackground() {
        // Always white, whatever the window info says.
        titleView.setTitleBarBgColor(Color.WHITE);
    }

    @Override
    public void reset() {
        // Before attachPage there is no page, so nothing happens. After it, only the app name is
        // restored from the window info.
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
        // The animation type is not used; the bar appears or vanishes at once.
        titleView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean hideTitleBar(NavigatorBarAnimType animType) {
        // As with showTitleBar, the bar goes at once with no animation.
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
        // With no icon, an icon shown earlier is hidden, not removed, and no icon action is
        // created just to hide it.
        if (!TextUtils.isEmpty(icon)) {
            titleIcon().loadImageUrl(icon, null);
        } else if (titleIconAction != null) {
            titleIconAction.getView(context).setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean setTitle(String title, String titleColor, Drawable drawable, String iconTitle) {
        titleView.setTitle(title);
        if (drawable != null) {
            titleIcon().loadImageDrawable(drawable, null);
        } else if (titleIconAction != null) {
            titleIconAction.getView(context).setVisibility(View.GONE);
        }
        return true;
    }

    /** The image beside the title (setTitle's icon), added to the centre once. */
    private ImageAction titleIcon() {
        if (titleIconAction == null) {
            titleIconAction = new ImageAction();
            titleView.addCenterAction(titleIconAction, 0);
        }
        return titleIconAction;
    }

    @Override
    public long getTitleColor() {
        return nameAction.getTitleColor();
    }

    @Override
    public boolean hideShareMenu() {
        menuAction.removeItem(IMenuAction.MENU_TYPE.SHARE);
        return true;
    }

    @Override
    public boolean hideBackHome() {
        // Hides both ways home: the left home button, if showBackToHomepage made one, and the
        // menu's home item.
        if (homeAction != null) {
            homeAction.hide();
        }
        menuAction.removeItem(IMenuAction.MENU_TYPE.HOME);
        return true;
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
        return divider;
    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        this.translucent = translucent;
        // Translucent gives alpha 0, a fully see-through background; otherwise alpha is 255,
        // opaque.
        titleView.setTitleBarAlpha(translucent ? 0 : 255);
        return true;
    }

    @Override
    public boolean setAlpha(int alpha) {
        titleView.setTitleBarAlpha(alpha);
        return true;
    }

    @Override
    public boolean setBorderBottomColor(String borderBottomColor) {
        try {
            // An unreadable colour returns false and leaves the divider's visibility as it was.
            divider.setBackgroundColor(Color.parseColor(borderBottomColor));
        } catch (IllegalArgumentException e) {
            return false;
        }
        divider.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean showBackToHomepage() {
        // Created and added only once; later calls just show it again. It gets the page here only
        // if one is already attached.
        if (homeAction == null) {
            homeAction = new HomeAction();
            titleView.addLeftAction(homeAction);
            if (page != null) {
                homeAction.attatchPage(page);
            }
        }
        homeAction.show();
        return true;
    }

    @Override
    public boolean setBackButton(String backButton) {
        // The back button's icon is tinted with the colour; an unreadable colour is refused.
        int color;
        try {
            color = Color.parseColor(backButton);
        } catch (RuntimeException e) {
            return false;
        }
        ((ImageView) ((ViewGroup) backAction.getView(context)).getChildAt(0)).setColorFilter(color);
        return true;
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
        // Forgetting homeAction makes showBackToHomepage add a new one, since the old button left
        // the panel with the other left actions.
        titleView.clearLeftActions();
        homeAction = null;
    }

    @Override
    public void clearRightButtons() {
        titleView.clearRightActions();
    }

    @Override
    public void clearCenterButtons() {
        titleView.clearCenterActions();
        // Forgetting the icon makes the next setTitle with an icon create and add a new one.
        titleIconAction = null;
    }

    @Override
    public void clearBottomButtons() {
        titleView.clearBottomAction();
    }

    @Override
    public void resetTitle(Page page) {
        WindowInfoModel windowInfo = page.getWindowInfo();
        // A page without window info gets a null name.
        nameAction.setName(windowInfo != null ? windowInfo.defaultTitle : null);
    }

    @Override
    public void enableFavor() {
        // Adds at most one FavorAction: only when the title view has none yet. It is handed the
        // current page, which is null before attachPage.
        if (getAction(FavorAction.class) == null) {
            FavorAction favorAction = new FavorAction();
            titleView.addRightAction(favorAction);
            favorAction.attatchPage(page);
        }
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
