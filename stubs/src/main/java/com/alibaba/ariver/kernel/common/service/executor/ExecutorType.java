package com.alibaba.ariver.kernel.common.service.executor;

// Stand-in for the mini-app kernel's ExecutorType: the kinds of executor RVExecutorService hands out.
public enum ExecutorType {
    UI,
    SYNC,
    URGENT_DISPLAY,
    URGENT,
    NORMAL,
    IO,
    NETWORK,
    IDLE
}
