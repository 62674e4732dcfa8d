package com.alibaba.ariver.engine.api.bridge.model;

// Stand-in for the mini-app kernel's GoBackCallback: told whether a back press was handled.
public interface GoBackCallback {
    void afterProcess(boolean intercepted);
}
