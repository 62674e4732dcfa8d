package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's RVAccountService: the signed-in user, as the host app tells it.
public interface RVAccountService extends Proxiable {
    boolean isLogin(Node node);

    String getUserId(Node node);

    String getNick(Node node);

    String getUserAvatar(Node node);
}
