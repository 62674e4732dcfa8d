package com.alibaba.alibcprotocol.route.proxy;

import com.alibaba.alibcprotocol.callback.CpsCommitCallback;

import java.util.Map;

// Stand-in for the Baichuan protocol's IAlibcAdProxy: the ad (taoke) SDK's click ids and link conversion.
public interface IAlibcAdProxy {
    String getClickId(String url, boolean miniApp);

    void commitTaokeInfo(String url, Map<String, String> params, CpsCommitCallback callback);

    void executeConvert(boolean miniApp, String bizType, String url, String recoveryId, CpsCommitCallback callback);
}
