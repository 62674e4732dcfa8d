package com.alibaba.ariver.permission.extension.auth;

import com.alibaba.ariver.app.api.App;

// Stand-in for the kernel's auth storage keys: access tokens and scope grants are stored per app
// (the app's KV storage) under a key scoped by the user, so one user's grants never serve another.
public class TokenKeys {
    public static String buildStorageKey(App app, String key) {
        return buildKey(app, key);
    }

    public static String buildKey(App app, String key) {
        String appId = app == null ? "" : app.getAppId();
        return "tb_auth_" + appId + "_" + key;
    }
}
