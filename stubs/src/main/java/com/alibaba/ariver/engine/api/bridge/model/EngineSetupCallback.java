package com.alibaba.ariver.engine.api.bridge.model;

// Stand-in for the mini-app kernel's EngineSetupCallback: told when an engine is set up.
public interface EngineSetupCallback {
    void setupResult(boolean success, String message);
}
