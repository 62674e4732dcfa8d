package com.alibaba.ariver.permission.service;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's default url check: a url needs a scheme to be loaded; this stand-in keeps no domain lists; grants are kept in memory.
public class DefaultAuthenticationProxyImpl implements AuthenticationProxy {
    private static final Map<String, Map<String, Boolean>> sGrants = new ConcurrentHashMap<>();

    @Override
    public ApiPermissionCheckResult interceptUrlForTiny(String url, String scope, Page page, boolean needAuthorize) {
        if (url == null || !url.contains(":")) {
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
