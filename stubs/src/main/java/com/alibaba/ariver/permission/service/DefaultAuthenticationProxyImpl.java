package com.alibaba.ariver.permission.service;

import android.net.Uri;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's default url check: a url needs a scheme to be loaded, and an http(s) url of an
// app with a permission model needs the host of the app's vhost or one of its "validDomain"; grants are kept in memory.
public class DefaultAuthenticationProxyImpl implements AuthenticationProxy {
    private static final Map<String, Map<String, Boolean>> sGrants = new ConcurrentHashMap<>();

    @Override
    public ApiPermissionCheckResult interceptUrlForTiny(String url, String scope, Page page, boolean needAuthorize) {
        if (url == null || !url.contains(":")) {
            return ApiPermissionCheckResult.DENY;
        }
        AppModel appModel = page != null && page.getApp() != null ? page.getApp().getData(AppModel.class) : null;
        PermissionModel permission = appModel != null ? appModel.getPermissionModel() : null;
        Uri uri = Uri.parse(url);
        String vhost = permission != null && appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getVhost() : null;
        if (permission != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && (vhost == null || !String.valueOf(uri.getHost()).equalsIgnoreCase(Uri.parse(vhost).getHost()))
                && !JsApiPermissionCheck.inDomains(uri, permission.getValidDomains())) {
            return ApiPermissionCheckResult.DENY;
        }
        return ApiPermissionCheckResult.IGNORE;
    }

    @Override
    public Map<String, Boolean> getAllPermissions(String userId, String appId, AppModel appModel, App app, Page page) {
        Map<String, Boolean> grants = sGrants.get(userId + "_" + appId);
        return grants == null ? new HashMap<String, Boolean>() : new HashMap<>(grants);
    }

    @Override
    public void setPermissionState(String userId, String appId, App app, String scope, Page page, boolean granted) {
        String key = userId + "_" + appId;
        if (!sGrants.containsKey(key)) {
            sGrants.put(key, new ConcurrentHashMap<String, Boolean>());
        }
        sGrants.get(key).put(scope, granted);
    }
}
