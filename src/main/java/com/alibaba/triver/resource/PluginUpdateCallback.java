/*
 * Receives the outcome of a plugin update: the loaded model, or an error code and message.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.resource.api.models.PluginModel;

public interface PluginUpdateCallback {

    void onPluginLoaded(PluginModel model);

    void onPluginError(PluginModel pluginModel, int errorCode, String errMsg);

}
