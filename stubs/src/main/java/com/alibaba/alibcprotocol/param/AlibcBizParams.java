package com.alibaba.alibcprotocol.param;

// Stand-in for the Baichuan protocol's AlibcBizParams: the business params of a trade call.
public class AlibcBizParams {
    private String sellerId;

    public String getSellerId() {
        return sellerId;
    }
}
