package com.alibaba.ariver.engine.api.bridge.model;

// Stand-in for the mini-app kernel's ScrollChangedCallback: told of a render's scroll by (dx, dy).
public interface ScrollChangedCallback {
    void onScroll(int dx, int dy);
}
