package com.alibaba.ariver.permission.service;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;

// Stand-in for the mini-app kernel's default url check: a url needs a scheme to be loaded; this stand-in keeps no domain lists.
public class DefaultAuthenticationProxyImpl implements AuthenticationProxy {
    @Override
    public ApiPermissionCheckResult interceptUrlForTiny(String url, String scope, Page page, boolean needAuthorize) {
        if (url == null || !url.contains(":")) {
            return ApiPermissionCheckResult.DENY;
        }
        return ApiPermissionCheckResult.IGNORE;
    }
}
