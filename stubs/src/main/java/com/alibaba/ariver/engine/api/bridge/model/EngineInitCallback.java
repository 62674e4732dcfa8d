package com.alibaba.ariver.engine.api.bridge.model;

// Stand-in for the mini-app kernel's EngineInitCallback: told whether an engine started.
public interface EngineInitCallback {
    void initResult(boolean success, String message);
}
