package com.alibaba.alibcprotocol.jsbridge.callback;

// Stand-in for the Baichuan protocol's AlibcPluginCallback: handed to a container at init; nothing here calls it.
public interface AlibcPluginCallback {
}
