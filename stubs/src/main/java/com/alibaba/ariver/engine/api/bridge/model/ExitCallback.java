package com.alibaba.ariver.engine.api.bridge.model;

// Stand-in for the mini-app kernel's ExitCallback: told when a render has run its exit.
public interface ExitCallback {
    void afterExit();
}
