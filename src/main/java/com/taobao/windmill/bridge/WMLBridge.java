/*
 * Declares the bridge between the app and a JS runtime: framework injection and initialisation,
 * per-page context creation and teardown, script calls with and without a byte result, and the
 * inbound message paths. Methods that take a BridgeCallback2 also report their outcome through it.
 * Int results use FAILURE and SUCCESS.
 */
package com.taobao.windmill.bridge;

import java.util.Map;

/**
 * The underlying bridge interface
 */
public interface WMLBridge {

    /**
     * Return codes. Implementations compare a native result with SUCCESS to decide what the
     * callbacks report.
     */
    int FAILURE = 0;
    
    int SUCCESS = 1;

    /**
     * Load wml runtime framework
     */
    int initAppFramework(String pageId, String script, String options, Map<String,Object> data, BridgeCallback2 callback);

    int createAppContext(String pageId, String script, Map<String,Object> data, BridgeCallback2 callback);

    int execJsOnApp(String pageId, String handleObject, String method, String toJs, BridgeCallback2 callback);

    byte[] execJsOnAppWithResult(String pageId, String handleObject, Map<String,Object> data, BridgeCallback2 callback);

    int destroyAppContext(String pageId, BridgeCallback2 callback, int mode);

    void postMessage(String pageId, byte[] buffer);

    void dispatchMessage(String pageId,
                         String name,
                         byte[] buffer,
                         String callback);

    byte[] dispatchMessageSync(String pageId,
                               String name,
                               byte[] buffer);

    int injectAppFramework(long taskId, String url, String js, String options, BridgeCallback2 callback);

    boolean canRunCurrentApp(String currentId);

    boolean isBridgeInit();
}
