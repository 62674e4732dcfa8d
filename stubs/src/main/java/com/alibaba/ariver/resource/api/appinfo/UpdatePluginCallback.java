package com.alibaba.ariver.resource.api.appinfo;

import com.alibaba.ariver.resource.api.models.PluginModel;

// Stand-in for the mini-app kernel's UpdatePluginCallback: the outcome of a plugin info update.
public interface UpdatePluginCallback {
    void onSuccess(PluginModel pluginModel);

    void onError(UpdateAppException e);
}
