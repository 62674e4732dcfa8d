package com.alibaba.ariver.kernel.common.service;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's RVConfigService: the switches and settings the container reads by key.
@DefaultImpl("com.alibaba.ariver.kernel.common.service.DefaultConfigServiceImpl")
public interface RVConfigService extends Proxiable {

    interface OnConfigChangeListener {
        void onChange(String value);
    }

    void clearProcessCache();

    void putConfigCache(String key, String value);

    String getConfigWithProcessCache(String key, String defaultValue);

    String getConfig(String key, String defaultValue);

    String getConfig(String key, String defaultValue, OnConfigChangeListener listener);

    boolean getConfigBoolean(String key, boolean defaultValue);

    JSONObject getConfigJSONObject(String key);

    JSONArray getConfigJSONArray(String key);
}
