package com.alibaba.ariver.resource.api.prepare;

// Stand-in for the mini-app kernel's PrepareCallback: told when the app is ready to start, or why it cannot.
public interface PrepareCallback {
    void startApp(PrepareCallbackParam param);

    void prepareFail(PrepareData data, PrepareException exception);
}
