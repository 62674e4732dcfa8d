package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.List;

// Stand-in for the mini-app kernel's RVPluginResourceManager: plugin infos and plugin packages.
public interface RVPluginResourceManager extends Proxiable {
    void savePluginModelList(List<PluginModel> pluginModelList);

    PluginModel getRequiredPlugin(String appId, String requiredPlugin);

    boolean isAvailable(List<PluginModel> plugins);

    void downloadPlugins(List<PluginModel> plugins, PluginDownloadCallback callback);

    void installPlugins(List<PluginModel> plugins, PluginInstallCallback callback);

    String getInstallPath(PluginModel plugin);
}
