/*
 * Declares JS-runtime operations keyed by page id at the level of native calls. Framework
 * arguments arrive as WMLJSObject arrays rather than maps, and no method takes a callback.
 * Messages from JS (postMessage, dispatchMessage, dispatchMessageSync) carry raw byte buffers, and
 * only the sync variant returns a byte reply.
 */
package com.taobao.windmill.bridge;

import java.util.Map;

public interface NativeBridge {

    /**
     * Load wml runtime framework
     */
    int injectAppFramework(long taskId, String url, String js, String options);

    /**
     * init wml runtime framework
     */
    int initAppFramework(String pageId, String script, String options, WMLJSObject[] bindingArgs);

    int createAppContext(String pageId, String script, Map<String,Object> data);

    int execJsOnApp(String pageId, String handleObject, WMLJSObject[] toJs);

    byte[] execJsOnAppWithResult(String pageId, String handleObject, Map<String,Object> data);

    int destroyAppContext(String pageId);

    void postMessage(String pageId, byte[] buffer);

    void dispatchMessage(String pageId,
                         String name,
                         byte[] buffer,
                         String callback);

    byte[] dispatchMessageSync(String pageId,
                               String name,
                               byte[] buffer);
}
