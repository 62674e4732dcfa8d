package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the kernel's account service: the signed-in user's nick and avatar.
public interface APAccountService extends Proxiable {
    String getNick();

    String getUserAvatar();
}
