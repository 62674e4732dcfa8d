package com.alibaba.ariver.resource.api;

import com.alibaba.ariver.resource.api.models.PluginModel;

// Stand-in for the mini-app kernel's PluginDownloadCallback: the outcome of downloading plugin packages.
public interface PluginDownloadCallback {
    void onSuccess();

    void onFailed(int errorCode, String errorMsg);

    void onSingleFailed(PluginModel plugin, int errorCode, String errorMsg);
}
