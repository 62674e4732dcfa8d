package com.alibaba.alibcprotocol.route.proxy;

import android.content.Context;

import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;

import java.util.Map;

// Stand-in for the Baichuan protocol's IAlibcApplinkProxy: opens a URL in an installed Taobao/Tmall client.
public interface IAlibcApplinkProxy {
    void openUrl(Context context, String url, Map<String, ?> params, AppLinkOpenCallback callback);
}
