package com.alibaba.ariver.resource.api;

import android.util.Pair;

import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.List;

// Stand-in for the mini-app kernel's PluginInstallCallback: the install paths of plugins, or why not.
public interface PluginInstallCallback {
    void onSuccess(List<Pair<PluginModel, String>> installed);

    void onFailed(int errorCode, String errorMsg);

    void onSingleFailed(PluginModel plugin, int errorCode, String errorMsg);
}
