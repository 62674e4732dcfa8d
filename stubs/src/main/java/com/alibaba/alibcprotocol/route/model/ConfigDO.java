package com.alibaba.alibcprotocol.route.model;

// Stand-in for the Baichuan protocol's ConfigDO: the route config.
public class ConfigDO {
    private MiscDO misc;

    public MiscDO getMisc() {
        return misc;
    }
}
