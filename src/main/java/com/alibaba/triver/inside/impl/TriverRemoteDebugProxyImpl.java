/*
 * Answers the remote-debug proxy with fixed values. Remote debugging, tyro request permission and
 * tyro blocking are reported as enabled for every app. Both WebSocket URL lookups return null
 * whatever app or ids are given.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.remotedebug.core.RVRemoteDebugProxy;

public class TriverRemoteDebugProxyImpl implements RVRemoteDebugProxy {
    @Override
    public boolean supportRemoteDebug(String appId) {
        return true;
    }

    @Override
    public String getRemoteDebugWebSocketUrl(String appId, String tyroId) {
        return null;
    }

    @Override
    public String getRemoteDebugWebSocketUrlForDebug(String appId, String url) {
        return null;
    }

    @Override
    public boolean tyroRequestHasPermission(String appId, String tyroId) {return true;}

    @Override
    public boolean enableTyroBlock(String appId) {return true;}
}
