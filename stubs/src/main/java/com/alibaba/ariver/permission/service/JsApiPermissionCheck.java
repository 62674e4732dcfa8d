package com.alibaba.ariver.permission.service;

import android.net.Uri;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.permission.api.extension.IgnorePermissionPoint;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.permission.api.proxy.EmbedWebViewJsApiPermissionProxy;
import com.alibaba.ariver.permission.extension.auth.AuthHandler;
import com.alibaba.ariver.permission.extension.auth.TokenKeys;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.utils.CommonUtils;

// Stand-in for the mini-app kernel's JSAPI permission check, made before a call of an app is dispatched, in this
// order: IgnorePermissionPoint lets any call through; a call from an H5 page embedded in the app (start param
// MINI-PROGRAM-WEB-VIEW-TAG) is refused when EmbedWebViewJsApiPermissionProxy intercepts it; an official app
// (OfficialAppPoint) and an app without a permission model may call anything; otherwise the action must be in the
// model's "jsapiList" (when it has one), an http(s) "url" param must be under the app's vhost or in its "validDomain",
// and an action whose scope "scope.<action>" is a key of its "nativeApiScopeConfig" needs the user's stored grant of
// that scope (TokenKeys, scope + "scope" = "true", as the library's auth settings store it).
public class JsApiPermissionCheck {
    static final String EMBED_WEB_VIEW_TAG = "MINI-PROGRAM-WEB-VIEW-TAG";

    /** Null when the call may go on, else the answer that refuses it. */
    public static BridgeResponse check(NativeCallContext context) {
        App app = find(App.class, context.getNode());
        if (app == null) {
            return null;
        }
        String action = context.getName();
        JSONObject params = context.getParams() != null ? context.getParams() : new JSONObject();
        if (ExtensionPoint.as(IgnorePermissionPoint.class).node(app).create().ignoreAppPermission(action)) {
            return null;
        }
        Page page = find(Page.class, context.getNode());
        EmbedWebViewJsApiPermissionProxy webViewPermission = RVProxy.get(EmbedWebViewJsApiPermissionProxy.class);
        if (page != null && webViewPermission != null && BundleUtils.contains(page.getStartParams(), EMBED_WEB_VIEW_TAG)
                && webViewPermission.shouldInterceptJSApiCall(action, page, app.getAppId(),
                page.getPageURI() == null ? null : Uri.parse(page.getPageURI()).getHost(), params)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        String accessor = context.getPluginId() != null ? context.getPluginId() : app.getAppId();
        if (ExtensionPoint.as(OfficialAppPoint.class).node(app).create().isOfficial(accessor)) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        PermissionModel permission = appModel == null ? null : appModel.getPermissionModel();
        if (permission == null) {
            return null;
        }
        if (permission.getJsapiList() != null && !permission.getJsapiList().contains(action)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        String url = params.getString("url");
        String vhost = CommonUtils.getVhost(app);
        if (url != null && (url.startsWith("http://") || url.startsWith("https://")) && (vhost == null || !url.startsWith(vhost + "/"))
                && !inDomains(Uri.parse(url), permission.getValidDomains())) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        JSONObject scopes = permission.getNativeApiScopeConfig();
        String scope = "scope." + action;
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        if (scopes != null && scopes.containsKey(scope) && (storage == null
                || !"true".equals(storage.getString(app.getAppId(), TokenKeys.buildStorageKey(app, scope + "scope"))))) {
            return new BridgeResponse.Error(AuthHandler.ERROR_USER_NOT_GRANT, "用户未授权");
        }
        return null;
    }

    /** Whether uri's host is one of domains ("a.com", "https://a.com", "*.a.com" for a.com and its sub domains). */
    static boolean inDomains(Uri uri, JSONArray domains) {
        String host = uri.getHost();
        if (domains == null || host == null) {
            return false;
        }
        for (int i = 0; i < domains.size(); i++) {
            String domain = String.valueOf(domains.get(i)).trim().toLowerCase();
            int schemeEnd = domain.indexOf("://");
            if (schemeEnd >= 0) {
                if (!domain.substring(0, schemeEnd).equalsIgnoreCase(uri.getScheme())) {
                    continue;
                }
                domain = domain.substring(schemeEnd + 3);
            }
            domain = domain.split("[/:]")[0];
            boolean wildcard = domain.startsWith("*.");
            String base = wildcard ? domain.substring(2) : domain;
            if (host.equalsIgnoreCase(base) || (wildcard && host.toLowerCase().endsWith("." + base))) {
                return true;
            }
        }
        return false;
    }

    private static <T> T find(Class<T> type, Node node) {
        for (Node n = node; n != null; n = n.getParentNode()) {
            if (type.isInstance(n)) {
                return type.cast(n);
            }
        }
        return null;
    }
}
