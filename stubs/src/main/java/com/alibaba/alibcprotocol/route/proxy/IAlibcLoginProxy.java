package com.alibaba.alibcprotocol.route.proxy;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

// Stand-in for the Baichuan protocol's IAlibcLoginProxy: the trade SDK's sign-in.
public interface IAlibcLoginProxy {
    boolean isLogin();

    void showLogin(AlibcLoginCallback callback);

    void logout(AlibcLoginCallback callback);
}
