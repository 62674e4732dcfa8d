package com.alibaba.ariver.app.ui;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the mini-app kernel's making of an app's tab bar: app.json's "tabBar" read as a TabBarModel (colours
// "#rrggbb", items by pagePath on the app's vhost), the tab bar made by the RVViewFactory proxy in the app context's
// tab-bar container and kept by the app context.
public class AppTabBarMaker {
    /** The app's tab bar, initialised with app.json's tabBar; null when app.json has no tab items or no place for it. */
    public static BaseTabBar make(App app) {
        AppConfigModel config = app.getData(AppConfigModel.class);
        AppContext appContext = app.getAppContext();
        TabBarModel model = config != null ? model(app, config.getTabBar()) : null;
        if (model == null || appContext == null || appContext.getTabBarContainer() == null) {
            return null;
        }
        TabBar tabBar = RVProxy.get(RVViewFactory.class).createTabBar(appContext.getContext(), app, null, appContext.getTabBarContainer());
        if (!(tabBar instanceof BaseTabBar)) {
            return null;
        }
        ((BaseTabBar) tabBar).init(model);
        appContext.setTabBar(tabBar);
        return (BaseTabBar) tabBar;
    }

    static TabBarModel model(App app, JSONObject tabBar) {
        JSONArray items = tabBar != null ? tabBar.getJSONArray("items") : null;
        if (items == null || items.isEmpty()) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        String vhost = appModel != null && appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getVhost() : null;
        TabBarModel model = new TabBarModel();
        model.setTextColor(color(tabBar.getString("textColor")));
        model.setSelectedColor(color(tabBar.getString("selectedColor")));
        Integer background = color(tabBar.getString("backgroundColor"));
        if (background != null) {
            model.setBackgroundColor(background & 0xFFFFFFFFL);
        }
        List<TabBarItemModel> itemModels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            TabBarItemModel itemModel = new TabBarItemModel();
            String pagePath = item.getString("pagePath");
            itemModel.setUrl(TextUtils.isEmpty(vhost) ? pagePath : vhost + "/index.html#" + pagePath);
            itemModel.setName(item.getString("name"));
            itemModel.setIcon(item.getString("icon"));
            itemModel.setActiveIcon(item.getString("activeIcon"));
            itemModels.add(itemModel);
        }
        model.setItems(itemModels);
        return model;
    }

    private static Integer color(String value) {
        return TextUtils.isEmpty(value) ? null : PageUIBridgeExtension.color(value);
    }
}
