/*
 * Looks up the login state, id, nick and avatar for a node by creating an IUserInfoExtension
 * through ExtensionPoint and passing the call to it. Each method does its own lookup on every call
 * and keeps no state between calls.
 */
package com.alibaba.triver.permission;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;

@Deprecated
public class AccountProxyImpl implements RVAccountService {
    @Override
    public boolean isLogin(Node node) {
        // If no extension resolves for the node, the user is reported as logged out rather than
        // raising an error.
        IUserInfoExtension userInfoExtension = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfoExtension != null) {
            return userInfoExtension.isLogin();
        }
        return false;
    }

    @Override
    public String getUserId(Node node) {
        // Null here means no extension resolved for the node, not necessarily a user without an
        // id; the nick and avatar getters below follow the same rule.
        IUserInfoExtension userInfoExtension = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfoExtension != null) {
            return userInfoExtension.getUserId();
        }
        return null;
    }

    @Override
    public String getNick(Node node) {
        IUserInfoExtension userInfoExtension = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfoExtension != null) {
            return userInfoExtension.getNick();
        }
        return null;
    }

    @Override
    public String getUserAvatar(Node node) {
        IUserInfoExtension userInfoExtension = ExtensionPoint.as(IUserInfoExtension.class).node(node).create();
        if (userInfoExtension != null) {
            return userInfoExtension.getUserAvatar();
        }
        return null;
    }
}
