package com.alibaba.ha.bizerrorreporter.module;

// Stand-in for the crash reporter's AggregationType: how reported errors are grouped.
public enum AggregationType {
    STACK,
    CONTENT
}
