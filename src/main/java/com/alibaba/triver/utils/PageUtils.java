/*
 * Page helpers for a running app. The tab check, the first-page check and page name filtering pass
 * straight through to TRiverUtils. getPageUrl rebuilds a page url from its ori_url start
 * parameter, pushPage opens a new page from a frame, and getRecentUrl returns the url of the
 * active page.
 */
package com.alibaba.triver.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ParamUtils;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.point.app.PushWindowPoint;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.security.SecurityUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

public class PageUtils {

    public static boolean isFirstTab(TabBarModel tabBarModel, String pageName) {
        return TRiverUtils.isFirstTab(tabBarModel, pageName);
    }

    public static boolean isFirstPage(AppConfigModel appConfigModel, String pageName) {
        return TRiverUtils.isFirstPage(appConfigModel, pageName);
    }

    /**
     * With a non-empty ori_url and a page URI, returns ori_url passed to appUrlQuery with a page
     * entry holding the page URI's fragment; in every other case the page URI itself is returned.
     */
    public static String getPageUrl(Page page) {
        if (page.getStartParams() != null) {
            String originalURL = page.getStartParams().getString("ori_url");
            if (!TextUtils.isEmpty(originalURL)) {
                JSONObject addParams = new JSONObject();
                if (page.getPageURI() != null) {
                    addParams.put("page", Uri.parse(page.getPageURI()).getFragment());
                    return com.alibaba.triver.kit.api.utils.CommonUtils.appUrlQuery(Uri.parse(originalURL), addParams).toString();
                }
            }
        }

        return page.getPageURI();
    }

    public static void pushPage(Page page, String url, Bundle extraData) {
        App app = page.getApp();
        RVLogger.d("TriverAppWrapper", "pushWindow from frame，url = " + url);
        String originInitialUrl = page.getOriginalURI();

        // A url starting with # replaces the anchor of the page's original URI, e.g. base
        // a/index.html#home and url #detail give a/index.html#detail; if the original has no #,
        // url stays as given. Any other url is merged with the original URI.
        if (url.startsWith("#")) {
            int index = originInitialUrl.indexOf('#');
            if (index != -1) {
                url = originInitialUrl.substring(0, index) + url;
                RVLogger.d("TriverAppWrapper", "stripAnchor url:" + url);
            }
        } else {
            url = UrlUtils.mergeUrl(originInitialUrl, url);
        }
        // Empty results and urls rejected by the pushWindow security check open nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }else if (!SecurityUtils.checkUrlCanStartInPushWindow(url)) {
            RVLogger.d("TriverAppWrapper", "pushWindow from frame security check failed!");
            return;
        }

        Bundle newPageParams = new Bundle();
        // New params start as a copy of the current page's start params, extraData overrides them,
        // and fromType is then forced to pushWindow.
        newPageParams.putAll(page.getStartParams());
        if(extraData != null) {
            newPageParams.putAll(extraData);
        }

        newPageParams.putString("fromType", "pushWindow");
        PushWindowPoint pushWindowPoint = ExtensionPoint.as(PushWindowPoint.class).node(page).create();
        // An extension that handles the push ends the default path; otherwise the params are
        // filtered and the app pushes the page with the current scene params.
        if (pushWindowPoint.handlePushWindow(page, url, newPageParams, null)) {
            return;
        }
        ParamUtils.filterCreatePageParams(newPageParams);
        RVLogger.d("TriverAppWrapper", "pushWindow from frame, oldParams is " + newPageParams.toString());
        app.pushPage(url, newPageParams, page.getSceneParams());
    }

    public static String pageNameFilter(String pageName) {
        return TRiverUtils.pageNameFilter(pageName);
    }

    /**
     * Returns an empty string for a null app, the start url when no page is active, and otherwise
     * the active page URI.
     */
    public static String getRecentUrl(App app) {
        String activeUrl = "";
        if (app == null) {
            return activeUrl;
        }
        Page activePage = app.getActivePage();
        if (activePage == null) {
            return app.getStartUrl();
        }
        return activePage.getPageURI();
    }
}
