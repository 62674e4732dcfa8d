package com.alibaba.alibcprotocol.callback;

// Stand-in for the Baichuan protocol's AlibcLoginCallback: the result of a sign-in or sign-out.
public interface AlibcLoginCallback {
    void onSuccess(String openId, String nickName);

    void onFailure(int errCode, String message);
}
