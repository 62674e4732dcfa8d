package com.alibaba.alibcprotocol.route.model;

// Stand-in for the Baichuan protocol's PluginDO: a dynamic plugin of a function.
public class PluginDO {
    private String appId;
    private String version;

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}
