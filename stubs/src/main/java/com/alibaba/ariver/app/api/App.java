package com.alibaba.ariver.app.api;

import android.os.Bundle;

import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's App: a running mini-app, the root node of its pages, holding the
// app's data by class (AppModel, AppConfigModel, ...) and flags by name.
public interface App extends Node {
    String getAppId();

    Bundle getStartParams();

    Bundle getSceneParams();

    <T> T getData(Class<T> clazz);

    boolean containsKey(String key);

    boolean getBooleanValue(String key);

    void putBooleanValue(String key, boolean value);

    AppContext getAppContext();

    /** The position of page in the app's page stack, the first page being 0. */
    int getIndexOfChild(Page page);

    boolean isDestroyed();

    boolean isExited();
}
