package com.alibaba.ariver.engine.api.bridge.model;

import android.os.Bundle;

// Stand-in for the mini-app kernel's InitParams: what an engine is started with.
public class InitParams {
    public Bundle startParams;
    public Bundle sceneParams;
}
