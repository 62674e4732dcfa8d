package com.alibaba.ariver.v8worker.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;

// Stand-in for the kernel's V8ImportScriptErrorPoint: told when a worker script cannot be loaded.
public interface V8ImportScriptErrorPoint extends Extension {
    void onLoadScriptError(Throwable t, String url, String pluginId, String v8ContextName);
}
