package com.alibaba.ariver.v8worker.extension;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the kernel's V8WorkerJSErrorTracker: the proxy told of JS errors raised in a worker.
public interface V8WorkerJSErrorTracker extends Proxiable {
    void trackJsError(String errorMsg, String pageUrl, String pluginId, String v8ContextName, App app);
}
