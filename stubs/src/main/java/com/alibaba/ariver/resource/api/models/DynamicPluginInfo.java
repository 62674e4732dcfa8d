package com.alibaba.ariver.resource.api.models;

import java.util.List;

// Stand-in for the mini-app kernel's DynamicPluginInfo: the plugins added to an app at run time, as a bean.
public class DynamicPluginInfo {
    private List<PluginModel> pluginModels;

    public List<PluginModel> getPluginModels() {
        return pluginModels;
    }

    public void setPluginModels(List<PluginModel> pluginModels) {
        this.pluginModels = pluginModels;
    }
}
