/*
 * Reads the current user's identity from the session of the MemberSDK LoginService. Each getter
 * looks up the service afresh and reads one field of its session. isLogin instead asks the service
 * whether the session is valid.
 */
package com.alibaba.triver.open.impl;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;

/**
 * 用户相关信息
 */

public class UserInfoExtensionImpl implements IUserInfoExtension {

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public String getUserId() {
        LoginService loginService = (LoginService) MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null ? session.openId : null;
        }
        return null;
    }

    @Override
    public boolean isLogin() {
        LoginService loginService = (LoginService) MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            // Without a LoginService, the user is reported as logged out.
            return loginService.checkSessionValid();
        }
        return false;
    }

    @Override
    public String getSid() {
        LoginService loginService = (LoginService) MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null ? session.openSid : null;
        }
        // With no LoginService, getSid, getNick and getUserAvatar return an empty string, while
        // getUserId returns null. With a service but no session, all four return null, so callers
        // should treat both null and empty as absent.
        return "";
    }

    @Override
    public String getNick() {
        LoginService loginService = (LoginService) MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null ? session.nick : null;
        }
        return "";
    }

    @Override
    public String getUserAvatar() {
        LoginService loginService = (LoginService) MemberSDK.getService(LoginService.class);
        if (loginService != null) {
            Session session = loginService.getSession();
            return session != null ? session.avatarUrl : null;
        }
        return "";
    }
}
