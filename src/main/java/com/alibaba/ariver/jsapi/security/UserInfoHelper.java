/*
 * Builds getAuthUserInfo's result from the host's account service: either an error object, or nick
 * and avatar.
 */
package com.alibaba.ariver.jsapi.security;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.fastjson.JSONObject;

/**
 * getAuthUserInfo on the TB platform: the signed-in user of the host, or error 11 when nobody is signed in.
 */
class UserInfoHelper {

    static JSONObject getUserInfo(App app, ApiContext apiContext) {
        RVAccountService accountService = RVProxy.get(RVAccountService.class);
        JSONObject result = new JSONObject();
        // A missing account service counts as signed out, so callers always get an object back
        // rather than an exception.
        if (accountService == null || !accountService.isLogin(app)) {
            result.put("error", 11);
            result.put("errorMessage", "用户未登录");
            return result;
        }
        // Only nick and avatar are returned, and the error key is absent on success.
        result.put("nickName", accountService.getNick(app));
        result.put("avatar", accountService.getUserAvatar(app));
        return result;
    }
}
