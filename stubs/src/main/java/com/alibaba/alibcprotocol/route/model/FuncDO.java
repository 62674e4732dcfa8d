package com.alibaba.alibcprotocol.route.model;

import java.util.List;

// Stand-in for the Baichuan protocol's FuncDO: one function of a suite (a mini app or a mini-app plugin).
public class FuncDO {
    private String type;
    private String appType;
    private String baseUrl;
    private String appId;
    private String version;
    private List<PluginDO> dynamicPlugins;

    public String getType() {
        return type;
    }

    public String getAppType() {
        return appType;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public List<PluginDO> getDynamicPlugins() {
        return dynamicPlugins;
    }
}
