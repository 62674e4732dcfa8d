package com.alibaba.alibcprotocol.callback;

// Stand-in for the Baichuan protocol's AppLinkOpenCallback: the result of opening a URL in a Taobao client.
public interface AppLinkOpenCallback {
    void getLinkUrl(boolean success, String targetClient, String linkUrl, int code);

    void supportFail(String code, String msg);
}
