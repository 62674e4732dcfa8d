package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * Supplies shop plugin scripts that the host keeps itself, for a worker that runs before any app
 * package is bound. A null answer means the host has none.
 */
public interface GetShopPluginResourcePoint extends Extension {

    /** The plugin's render-side index.js. */
    String getPluginIndexJs(String pluginId);

    /** The plugin's index.worker.js. */
    String getPluginWorkerIndexJs(String pluginId);
}
