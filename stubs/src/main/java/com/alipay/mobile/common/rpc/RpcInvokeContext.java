package com.alipay.mobile.common.rpc;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the mobile gateway client's per-proxy call settings; the gateway url, timeout and headers are used when sending.
public class RpcInvokeContext {
    public String gwUrl;
    public long timeout;
    public String appKey;
    public Map<String, String> requestHeaders = new HashMap<>();
    public Map<String, String> extParams = new HashMap<>();
    private Map<String, String> responseHeaders = new HashMap<>();

    public void setGwUrl(String gwUrl) { this.gwUrl = gwUrl; }
    public void setTimeout(long timeout) { this.timeout = timeout; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setRequestHeaders(Map<String, String> headers) { this.requestHeaders = headers != null ? headers : new HashMap<String, String>(); }
    public void setExtParams(Map<String, String> extParams) { this.extParams = extParams != null ? extParams : new HashMap<String, String>(); }
    public Map<String, String> getResponseHeaders() { return responseHeaders; }
    public void setResponseHeaders(Map<String, String> headers) { this.responseHeaders = headers; }
    /**
     * These setters keep nothing in this stub, so app id, compression, retry, GET-method and
     * encryption choices never reach the request, whereas the gateway client's context applies
     * them to the call.
     */
    public void setAppId(String appId) { }
    public void setUseMultiplexLink(boolean use) { }
    public void setCompress(boolean compress) { }
    public void setResetCookie(boolean reset) { }
    public void setBgRpc(boolean bgRpc) { }
    public void setAllowRetry(boolean allowRetry) { }
    public void setUrgent(boolean urgent) { }
    public void setRpcV2(boolean rpcV2) { }
    public void setAllowBgLogin(boolean allow) { }
    public void setAllowNonNet(boolean allow) { }
    public void setSwitchUserLoginRpc(boolean value) { }
    public void setGetMethod(boolean getMethod) { }
    public void setDisableEncrypt(boolean disable) { }
}
