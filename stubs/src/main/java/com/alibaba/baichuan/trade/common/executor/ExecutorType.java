package com.alibaba.baichuan.trade.common.executor;

// Stand-in for the Baichuan trade SDK's ExecutorType.
public enum ExecutorType {
    NORMAL
}
