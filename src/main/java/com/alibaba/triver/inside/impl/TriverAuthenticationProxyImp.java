/*
 * Adds a host allow-list in front of the default authentication proxy's tiny-app URL check: hosts
 * listed in TRUSTED_HOSTS get IGNORE, and every other URL goes to the parent's check.
 */
package com.alibaba.triver.inside.impl;

import android.net.Uri;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.permission.service.DefaultAuthenticationProxyImpl;

import java.util.HashSet;
import java.util.Set;

public class TriverAuthenticationProxyImp extends DefaultAuthenticationProxyImpl {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Set<String> TRUSTED_HOSTS = new HashSet<>();

    static {
        TRUSTED_HOSTS.add("first-trusted.example");
        TRUSTED_HOSTS.add("second-trusted.example");
    }

    @Override
    public ApiPermissionCheckResult interceptUrlForTiny(String url, String scope, Page page, boolean needAuthorize) {
        Uri uri = UrlUtils.parseUrl(url);
        String host = null;
        // Matching is exact on the parsed host, so a subdomain of a listed host does not match. An
        // unparsable URL or one without a host falls through to the parent.
        if(uri != null && uri.getHost() != null && TRUSTED_HOSTS.contains(uri.getHost())) {
            return ApiPermissionCheckResult.IGNORE;
        }
        return super.interceptUrlForTiny(url, scope, page, needAuthorize);
    }
}
