package com.alibaba.ariver.permission.extension.auth;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;

// Stand-in for the kernel's auth storage keys: access tokens and scope grants are stored per app
// (the app's KV storage) under a key scoped by the user, so one user's grants never serve another:
// "<user>_appid_<app>_key_<key>", the key the auth settings read.
public class TokenKeys {
    public static String buildStorageKey(App app, String key) {
        return buildKey(app, key);
    }

    public static String buildKey(App app, String key) {
        String appId = app == null ? "" : app.getAppId();
        RVAccountService account = RVProxy.get(RVAccountService.class);
        return (account == null ? null : account.getUserId(app)) + "_appid_" + appId + "_key_" + key;
    }
}
