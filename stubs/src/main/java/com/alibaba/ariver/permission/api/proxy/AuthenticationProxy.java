package com.alibaba.ariver.permission.api.proxy;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's AuthenticationProxy: checks whether a page may load a url.
public interface AuthenticationProxy extends Proxiable {
    ApiPermissionCheckResult interceptUrlForTiny(String url, String scope, Page page, boolean needAuthorize);
}
