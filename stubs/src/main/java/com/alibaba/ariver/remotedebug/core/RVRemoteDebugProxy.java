package com.alibaba.ariver.remotedebug.core;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's remote debug proxy: whether and where an app may be debugged remotely.
public interface RVRemoteDebugProxy extends Proxiable {
    boolean supportRemoteDebug(String appId);

    String getRemoteDebugWebSocketUrl(String appId, String tyroId);

    String getRemoteDebugWebSocketUrlForDebug(String appId, String url);

    boolean tyroRequestHasPermission(String appId, String tyroId);

    boolean enableTyroBlock(String appId);
}
