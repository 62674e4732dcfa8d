package com.alibaba.ariver.permission.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the mini-app kernel's AuthenticationProxy: checks whether a page may load a url.
public interface AuthenticationProxy extends Proxiable {
    ApiPermissionCheckResult interceptUrlForTiny(String url, String scope, Page page, boolean needAuthorize);

    // The user's stored grants of an app: scope -> granted.
    default Map<String, Boolean> getAllPermissions(String userId, String appId, AppModel appModel, App app, Page page) {
        return new HashMap<>();
    }

    default void setPermissionState(String userId, String appId, App app, String scope, Page page, boolean granted) {
    }
}
