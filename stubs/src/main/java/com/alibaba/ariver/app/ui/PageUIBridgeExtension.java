package com.alibaba.ariver.app.ui;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.loading.LoadingView;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarBadgeModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.utils.PageUtils;

// Stand-in for the mini-app kernel's own title-bar, tab-bar and window JSAPIs: each call is done on the calling page's
// TitleBar (its page context's) or on its app's TabBar (its app context's), as the library made them; showLoading and
// hideLoading on the page's LoadingView from the RVViewFactory proxy; pushWindow and popWindow on the app's pages.
public class PageUIBridgeExtension implements BridgeExtension {

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setNavigationBar(@BindingParam("title") String title, @BindingParam("image") String image,
                                           @BindingParam("backgroundColor") String backgroundColor,
                                           @BindingNode(Page.class) Page page) {
        TitleBar titleBar = titleBar(page);
        if (titleBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        if (!TextUtils.isEmpty(backgroundColor)) {
            Integer color = color(backgroundColor);
            if (color == null) {
                return BridgeResponse.INVALID_PARAM;
            }
            titleBar.setTitleColor(color, false, false);
        }
        if (title != null || !TextUtils.isEmpty(image)) {
            titleBar.setTitle(title, null, image, null, false);
        }
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showNavigationBarLoading(@BindingNode(Page.class) Page page) {
        return showTitleLoading(page, true);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideNavigationBarLoading(@BindingNode(Page.class) Page page) {
        return showTitleLoading(page, false);
    }

    /** The page's loading view, made once by the RVViewFactory proxy and kept as the page's data. */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showLoading(@BindingParam("content") String content, @BindingParam("delay") int delay,
                                      @BindingNode(Page.class) Page page) {
        if (page == null || page.getPageContext() == null || page.getPageContext().getActivity() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        LoadingView loadingView = page.getData(LoadingView.class);
        if (loadingView == null) {
            loadingView = RVProxy.get(RVViewFactory.class).createLoadingView(page.getPageContext().getActivity(), page);
            page.setData(LoadingView.class, loadingView);
        }
        loadingView.show(content, delay, false);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideLoading(@BindingNode(Page.class) Page page) {
        LoadingView loadingView = page != null ? page.getData(LoadingView.class) : null;
        if (loadingView != null) {
            loadingView.dismiss();
        }
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showOptionMenu(@BindingNode(Page.class) Page page) {
        return showOptionMenu(page, true);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideOptionMenu(@BindingNode(Page.class) Page page) {
        return showOptionMenu(page, false);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse showTabBar(@BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        tabBar.show(page, null);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse hideTabBar(@BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        tabBar.hide(null);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setTabBarItem(@BindingParam("index") int index, @BindingParam("text") String text,
                                        @BindingParam("iconPath") String iconPath,
                                        @BindingParam("selectedIconPath") String selectedIconPath,
                                        @BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        if (index < 0 || index >= tabBar.getTabbarModel().getItems().size()) {
            return BridgeResponse.INVALID_PARAM;
        }
        // the tab's current item (its page kept), with what is given
        TabBarItemModel item = tabBar.getTabbarModel().getItems().get(index);
        item.setName(TextUtils.isEmpty(text) ? item.getName() : text);
        item.setIcon(TextUtils.isEmpty(iconPath) ? item.getIcon() : iconPath);
        item.setActiveIcon(TextUtils.isEmpty(selectedIconPath) ? item.getActiveIcon() : selectedIconPath);
        tabBar.setTabItem(index, item);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setTabBarStyle(@BindingParam("color") String textColor,
                                         @BindingParam("selectedColor") String selectedColor,
                                         @BindingParam("backgroundColor") String backgroundColor,
                                         @BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        TabBarModel current = tabBar.getTabbarModel();
        TabBarModel style = new TabBarModel();
        style.setTextColor(TextUtils.isEmpty(textColor) ? current.getTextColor() : color(textColor));
        style.setSelectedColor(TextUtils.isEmpty(selectedColor) ? current.getSelectedColor() : color(selectedColor));
        Integer background = TextUtils.isEmpty(backgroundColor) ? null : color(backgroundColor);
        style.setBackgroundColor(background != null ? background & 0xFFFFFFFFL : current.getBackgroundColor());
        if ((!TextUtils.isEmpty(textColor) && style.getTextColor() == null)
                || (!TextUtils.isEmpty(selectedColor) && style.getSelectedColor() == null)
                || (!TextUtils.isEmpty(backgroundColor) && background == null)) {
            return BridgeResponse.INVALID_PARAM;
        }
        tabBar.changeTabBarStyle(style, null);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse setTabBarBadge(@BindingParam("index") int index, @BindingParam("text") String text,
                                         @BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        TabBarBadgeModel badge = new TabBarBadgeModel();
        badge.setBadgeText(text);
        tabBar.setTabBarBadge(index, badge);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse removeTabBarBadge(@BindingParam("index") int index, @BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        tabBar.removeTabBarBadge(index);
        return BridgeResponse.SUCCESS;
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse switchTab(@BindingParam("url") String url, @BindingNode(Page.class) Page page) {
        BaseTabBar tabBar = tabBar(page);
        if (tabBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        String path = url != null && url.startsWith("/") ? url.substring(1) : url;
        for (int i = 0; path != null && i < tabBar.getTabbarModel().getItems().size(); i++) {
            String tabUrl = tabBar.getTabbarModel().getItems().get(i).getUrl();
            if (tabUrl != null && (tabUrl.equals(path) || tabUrl.endsWith("#" + path))) {
                tabBar.switchTab(i, 1);
                return BridgeResponse.SUCCESS;
            }
        }
        return BridgeResponse.INVALID_PARAM;
    }

    /**
     * Pushes url through the library's PageUtils.pushPage (a page of app.json's "pages", as "pages/a" or "/pages/a?x=1",
     * being that page of the calling page's index.html); with param's closeCurrentWindow / closeAllWindow the page
     * pushed then takes the place of the calling page / of every page under it.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse pushWindow(@BindingParam(value = "url", required = true) String url,
                                     @BindingParam("param") JSONObject param, @BindingNode(Page.class) Page page) {
        if (page == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        App app = page.getApp();
        AppConfigModel config = app.getData(AppConfigModel.class);
        String path = url.startsWith("/") ? url.substring(1) : url;
        if (config != null && config.getPages() != null && config.getPages().contains(path.split("\\?")[0])) {
            String origin = page.getOriginalURI();
            url = (origin.contains("#") ? origin.substring(0, origin.indexOf('#')) : origin) + "#" + path;
        }
        Page top = app.getActivePage();
        PageUtils.pushPage(page, url, null);
        Page pushed = app.getActivePage();
        if (pushed != top && param != null && app instanceof AppNode
                && (param.getBooleanValue("closeAllWindow") || param.getBooleanValue("closeCurrentWindow"))) {
            ((AppNode) app).closeBelow(pushed, param.getBooleanValue("closeAllWindow") ? null : page);
        }
        return BridgeResponse.SUCCESS;
    }

    /** The calling page closes (popped when it is the active one), the page under it shows. */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    @AutoCallback
    public BridgeResponse popWindow(@BindingNode(Page.class) Page page) {
        if (page == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        page.exit();
        return BridgeResponse.SUCCESS;
    }

    private static BridgeResponse showTitleLoading(Page page, boolean show) {
        TitleBar titleBar = titleBar(page);
        if (titleBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        titleBar.showTitleLoading(show);
        return BridgeResponse.SUCCESS;
    }

    private static BridgeResponse showOptionMenu(Page page, boolean show) {
        TitleBar titleBar = titleBar(page);
        if (titleBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        titleBar.showOptionMenu(show);
        return BridgeResponse.SUCCESS;
    }

    private static TitleBar titleBar(Page page) {
        return page != null && page.getPageContext() != null ? page.getPageContext().getTitleBar() : null;
    }

    private static BaseTabBar tabBar(Page page) {
        App app = page != null ? page.getApp() : null;
        TabBar tabBar = app != null && app.getAppContext() != null ? app.getAppContext().getTabBar() : null;
        return tabBar instanceof BaseTabBar ? (BaseTabBar) tabBar : null;
    }

    /** A colour as "#rrggbb"/"#aarrggbb" or a name; null when unreadable. */
    static Integer color(String value) {
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public Permission permit() {
        return null;
    }
}
