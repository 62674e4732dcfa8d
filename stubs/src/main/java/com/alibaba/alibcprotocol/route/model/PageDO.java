package com.alibaba.alibcprotocol.route.model;

import java.util.List;

// Stand-in for the Baichuan protocol's PageDO: a configured page and its suites.
public class PageDO {
    private List<SuiteDO> suites;

    public List<SuiteDO> getSuites() {
        return suites;
    }
}
