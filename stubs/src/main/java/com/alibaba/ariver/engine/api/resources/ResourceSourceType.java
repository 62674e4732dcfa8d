package com.alibaba.ariver.engine.api.resources;

// Stand-in for the mini-app kernel's ResourceSourceType: where a resource came from.
public enum ResourceSourceType {
    OFFLINE,
    NETWORK
}
