package com.alibaba.ariver.resource.api.storage;

import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's PluginStore: the plugins an app loaded while running, by plugin id (kept as app data).
public class PluginStore {
    private final Map<String, PluginModel> dynamicPluginModelMap = new ConcurrentHashMap<>();

    public Map<String, PluginModel> getDynamicPluginModelMap() {
        return dynamicPluginModelMap;
    }
}
