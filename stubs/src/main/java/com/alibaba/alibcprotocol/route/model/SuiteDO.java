package com.alibaba.alibcprotocol.route.model;

import java.util.List;

// Stand-in for the Baichuan protocol's SuiteDO: a suite of functions on a page.
public class SuiteDO {
    private List<FuncDO> funcs;

    public List<FuncDO> getFuncs() {
        return funcs;
    }
}
