package com.alibaba.ariver.kernel.common.rpc;

import java.util.Map;

// Stand-in for the mini-app kernel's RPC call settings; an unset value is null.
public class RVRpcConfig {
    private String gwUrl;
    private Long timeout;
    private String appId;
    private String appKey;
    private String region;
    private Map<String, String> requestHeader;
    private Boolean compress;
    private Boolean allowRetry;
    private Boolean getMethod;

    public String getGwUrl() { return gwUrl; }
    public Long getTimeout() { return timeout; }
    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
    public Map<String, String> getRequestHeader() { return requestHeader; }
    public Boolean isCompress() { return compress; }
    public Boolean isAllowRetry() { return allowRetry; }
    public Boolean isGetMethod() { return getMethod; }
    public Boolean isResetCookie() { return null; }
    public Boolean isBgRpc() { return null; }
    public Boolean isUrgent() { return null; }
    public Boolean isRpcV2() { return null; }
    public Boolean isAllowBgLogin() { return null; }
    public Boolean isAllowNonNet() { return null; }
    public Boolean isSwitchUserLoginRpc() { return null; }
    public Boolean isEnableEncrypt() { return null; }
    public Boolean isDisableEncrypt() { return null; }

    public static class Builder {
        private final RVRpcConfig config = new RVRpcConfig();

        public Builder gwUrl(String gwUrl) { config.gwUrl = gwUrl; return this; }
        public Builder compress(boolean compress) { config.compress = compress; return this; }
        public Builder getMethod(boolean getMethod) { config.getMethod = getMethod; return this; }
        public Builder allowRetry(boolean allowRetry) { config.allowRetry = allowRetry; return this; }
        public Builder timeout(long timeout) { config.timeout = timeout; return this; }
        public Builder appKey(String appKey) { config.appKey = appKey; return this; }
        public Builder region(String region) { config.region = region; return this; }
        public Builder requestHeader(Map<String, String> header) { config.requestHeader = header; return this; }

        public RVRpcConfig build() {
            return config;
        }
    }
}
