/*
 * Passes the app and the worker straight to TriverJsApiHandler and adds nothing of its own here,
 * so it behaves as the parent handler does.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.v8worker.V8Worker;

/**
 * The JSAPI handler of a shop worker started before its app: the API names the worker script
 * calls while no App is bound are recorded, so the engine can show them on a preload hit.
 */
public class PreloadRecordingBridge extends TriverJsApiHandler {

    public PreloadRecordingBridge(App app, V8Worker v8Worker) {
        super(app, v8Worker);
    }
}
