package com.alibaba.alibcprotocol.container.callback;

// Stand-in for the Baichuan protocol's AlibcContainerCallback: the result of a container's init.
public interface AlibcContainerCallback {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
