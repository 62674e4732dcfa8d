/*
 * Bridge actions for sharing, title-bar menu changes, the action sheet config and a device
 * identifier. No action takes a callback; the BridgeResponse each one returns is its reply.
 * Sharing, the action sheet and the device id run on the idle executor, while the title-bar
 * actions run on the UI executor. shareTinyAppMsg fills a ShareInfo from its parameters and the
 * page's position, then hands it to the IShareProxy implementation. It replies at once, and the
 * later share outcome is reported only through local broadcasts.
 */
package com.alibaba.triver.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.app.TriverPageContainer;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.kit.api.model.ActionSheetCache;
import com.alibaba.triver.kit.api.proxy.IShareProxy;
import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.action.IHideableAction;
import com.alibaba.triver.kit.api.widget.action.IMenuAction;
import com.alibaba.triver.utils.CommonUtils;

public class BizBridge implements BridgeExtension {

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

    /**
     * Works out path and url before calling the proxy. An explicit url wins and clears path.
     * Without one, a url is built from the given or derived path.
     */
    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse shareTinyAppMsg(@BindingParam("title") String title,
                     @BindingParam("desc") String desc,
                     @BindingParam("imageUrl") String imageUrl,
                     @BindingParam("path") String path,
                     @BindingParam("content") String content,
                     @BindingParam("bgImgUrl") String bgImgUrl,
                     @BindingParam("url") String url,
                     @BindingParam("targets") JSONArray targets,
                     @BindingParam("extraParams") JSONObject extraParams,
                     @BindingParam("type") String type,
                     @BindingParam("from") String originFrom,
                     @BindingParam("page") String pagePath,
                     @BindingParam("bizcode") String bizcode,
                     @BindingNode(Page.class) Page page,
                     @BindingApiContext ApiContext apiContext) {

        // Every later step reads the app, so a page without an app or app context stops here with
        // UNKNOWN_ERROR.
        if (page == null || page.getApp() == null || page.getApp().getAppContext() == null) {
            return BridgeResponse.UNKNOWN_ERROR;
        }

        IShareProxy.ShareInfo shareInfo = new IShareProxy.ShareInfo();
        shareInfo.title = title;
        shareInfo.desc = desc;
        shareInfo.imageUrl = imageUrl;
        shareInfo.extraParams = extraParams;
        // "menu" maps to 1 and anything else, null included, maps to 2. The same test later
        // decides whether extraParams reach the url.
        shareInfo.from = TextUtils.equals(originFrom, "menu") ? 1 : 2;
        shareInfo.originFrom = originFrom;
        // The "page" parameter takes precedence over "path" whenever it is non-empty.
        shareInfo.path = !TextUtils.isEmpty(pagePath) ? pagePath : path;
        shareInfo.url = url;
        shareInfo.content = content;
        shareInfo.bgImgUrl = bgImgUrl;
        // shareType is set only when extraParams is present. For example, extraParams {} with an
        // empty type gives "default", and null extraParams gives null whatever type is.
        shareInfo.shareType = extraParams != null ? (!TextUtils.isEmpty(type) ? type : "default") : null;
        shareInfo.targets = targets;
        // The caller's bizcode is kept only when the app model has no permission model. Otherwise
        // it is replaced by an empty string.
        shareInfo.bizCode = page.getApp().getData(AppModel.class).getPermissionModel() == null ? bizcode : "";
        final PageNavigationContext pageNavigationContext = new PageNavigationContext(page, new AppNavigator(page.getApp()));
        if (TextUtils.isEmpty(shareInfo.url)) {
            if (TextUtils.isEmpty(shareInfo.path)) {
                // Falls back to the fragment of the current page URI; for example,
                // "index.html#pages/a" gives "pages/a". On the home page, path is then cleared
                // when it is the first tab or not a tab page, so getSharedUrl receives no path.
                shareInfo.path = getUrlFragment(page.getPageURI());
                if (pageNavigationContext.isHomePage() && pageNavigationContext.isFirstTab()) {
                    shareInfo.path = null;
                }
                if (pageNavigationContext.isHomePage() && !pageNavigationContext.isTabPage()) {
                    shareInfo.path = null;
                }
            }
            shareInfo.url = CommonUtils.getSharedUrl(pageNavigationContext.getApp(), shareInfo.path, TextUtils.equals(originFrom, "menu") ? shareInfo.extraParams : null).toString();
        } else {
            shareInfo.path = null;
        }
        // The listener reports the outcome by local broadcast. onShare also records a monitor
        // event and sends result_code -1, onFail sends only app_id, and onShareFinish sends
        // nothing.
        RVProxy.get(IShareProxy.class).share(page.getPageContext().getActivity(), pageNavigationContext,
                shareInfo, new IShareProxy.IShareListener() {
            @Override
            public void onShare() {
                AppNavigator appNavigator = new AppNavigator(page.getApp());
                Activity activity = null;
                if (apiContext != null) {
                    activity = apiContext.getActivity();
                }
                // The spm is taken from the api context activity, which stays null without an api
                // context, and from the app start url.
                CommonUtils.monitorApp("TRVTbApiPage", "TRVShare",
                        page.getApp().getAppId(),
                                CommonUtils.getSpm(activity, appNavigator.getStartUrl()));
                Intent intent = new Intent("com.taobao.triver.api.taobao.onShare.Broadcast");
                intent.putExtra("app_id", page.getApp().getAppId());
                intent.putExtra("result_code", -1);
                LocalBroadcastManager.getInstance(page.getPageContext().getActivity())
                        .sendBroadcast(intent);
            }

            @Override
            public void onShareFinish(boolean success) {
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Intent intent = new Intent("com.taobao.triver.api.taobao.onShare.Broadcast");
                intent.putExtra("app_id", page.getApp().getAppId());
                LocalBroadcastManager.getInstance(page.getPageContext().getActivity())
                        .sendBroadcast(intent);
            }
        });
        // The reply always reports shareResult true once the proxy call returns, whatever the user
        // later does. Callers that need the outcome must listen for the broadcast.
        JSONObject result = new JSONObject();
        result.put("shareResult", true);
        return new BridgeResponse(result);
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse setActionSheet(
            @BindingParam("menuList") JSONArray menuList,
            @BindingParam("menuTitle") String title,
            @BindingParam("menuExtra") JSONObject extra,
            @BindingNode(Page.class) Page page) {

        if (page == null || page.getApp() == null || page.getApp().getAppContext() == null) {
            return BridgeResponse.UNKNOWN_ERROR;
        }
        // The cache is a service on the app context, which is cast to TriverPageContainer. It is
        // created when absent and put back below so later reads find it. All three parameters are
        // added even when null.
        ActionSheetCache actionSheetCache = ((TriverPageContainer)page.getApp().getAppContext()).getService(ActionSheetCache.class);
        if (actionSheetCache == null) {
            actionSheetCache = new ActionSheetCache();
        }
        actionSheetCache.add("menuList", menuList);
        actionSheetCache.add("menuTitle",title);
        actionSheetCache.add("menuExtra", extra);
        ((TriverPageContainer)page.getApp().getAppContext()).putService(ActionSheetCache.class, actionSheetCache);
        return BridgeResponse.SUCCESS;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse hideOptionMenuItem(
            @BindingParam("name") String name,
            @BindingNode(Page.class) Page page) {

        // Only the name "backToHome" is handled. Any other name, a title bar that is not a
        // TriverTitleBar, or a missing title bar view returns FORBIDDEN_ERROR. Once the view
        // exists, the result is success even if neither action is present.
        if (page.getPageContext() != null && page.getPageContext().getTitleBar() instanceof TriverTitleBar && "backToHome".equals(name)) {
            ITitleBar titleBar = ((TriverTitleBar) page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                IHideableAction hideableAction = titleBar.getAction(IHideableAction.class);
                if (hideableAction != null) {
                    hideableAction.hide();
                }

                IMenuAction menuAction = titleBar.getAction(IMenuAction.class);
                if (menuAction != null) {
                    menuAction.removeItem(IMenuAction.MENU_TYPE.HOME);
                }
                return BridgeResponse.SUCCESS;
            }
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public BridgeResponse hideShareMenu(@BindingNode(Page.class) Page page) {

        // Same checks as hideOptionMenuItem, without the name test. Only the SHARE item is
        // removed.
        if (page.getPageContext() != null && page.getPageContext().getTitleBar() instanceof TriverTitleBar) {
            ITitleBar titleBar = ((TriverTitleBar) page.getPageContext().getTitleBar()).getTitleBarView();
            if (titleBar != null) {
                IMenuAction menuAction = titleBar.getAction(IMenuAction.class);
                if (menuAction != null) {
                    menuAction.removeItem(IMenuAction.MENU_TYPE.SHARE);
                }
                return BridgeResponse.SUCCESS;
            }
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse getDeviceId(@BindingApiContext ApiContext apiContext) {

        // The id is the md5 of "Triver" plus the utdid, so a given utdid always yields the same
        // deviceId and the utdid itself is not returned. Without a user-track proxy the reply is
        // error 5.
        IUserTrackProxy proxy = RVProxy.get(IUserTrackProxy.class);
        if (proxy != null) {
            String utdid = proxy.getUtdid(apiContext.getAppContext());
            String identifier = com.alibaba.triver.kit.api.utils.CommonUtils.md5("Triver" + utdid);
            JSONObject result = new JSONObject();
            result.put("deviceId", identifier);
            result.put("success", true);
            return new BridgeResponse(result);
        } else {
            return BridgeResponse.newError(5, "api not implement");
        }
    }

    /**
     * Returns null when UrlUtils cannot parse the url, and also when it has no fragment.
     */
    private String getUrlFragment(String url) {
        Uri uri = UrlUtils.parseUrl(url);
        return uri != null ? uri.getFragment() : null;
    }
}
