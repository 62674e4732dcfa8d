package com.alibaba.ariver.app.api;

import android.os.Bundle;

import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's App: a running mini-app, the root node of its pages, holding the
// app's data by class (AppModel, AppConfigModel, ...) and flags by name.
public interface App extends Node {
    String getAppId();

    Bundle getStartParams();

    Bundle getSceneParams();

    <T> T getData(Class<T> clazz);

    /** The data of that type; when there is none and create is true, a new one (made by its no-argument constructor) is kept and returned. */
    <T> T getData(Class<T> clazz, boolean create);

    boolean containsKey(String key);

    boolean getBooleanValue(String key);

    void putBooleanValue(String key, boolean value);

    AppContext getAppContext();

    /** The position of page in the app's page stack, the first page being 0. */
    int getIndexOfChild(Page page);

    boolean isDestroyed();

    boolean isExited();

    /** The engine that runs the app's renders and worker. */
    RVEngine getEngineProxy();

    long getStartToken();

    String getStartUrl();

    <T> void setData(Class<T> clazz, T data);

    /** The page on top of the page stack, or null. */
    Page getActivePage();

    /** Whether the active page is the app's first (bottom) page. */
    boolean isFirstPage();

    int getChildCount();

    /** Creates a page for url and pushes it on the page stack. */
    void pushPage(String url, Bundle startParams, Bundle sceneParams);

    void pushChild(Page page);

    /** Pops the active page (its exit), showing the one below. */
    void popPage(Bundle params);

    void exit();

    void destroy();
}
