package com.alibaba.ariver.kernel.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's default config service: a map of settings in memory; an unset key gives the default.
public class DefaultConfigServiceImpl implements RVConfigService {
    private final Map<String, String> mConfigs = new ConcurrentHashMap<>();

    @Override
    public void clearProcessCache() {
        mConfigs.clear();
    }

    @Override
    public void putConfigCache(String key, String value) {
        if (key != null && value != null) {
            mConfigs.put(key, value);
        }
    }

    @Override
    public String getConfigWithProcessCache(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    @Override
    public String getConfig(String key, String defaultValue) {
        String value = key == null ? null : mConfigs.get(key);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    @Override
    public String getConfig(String key, String defaultValue, OnConfigChangeListener listener) {
        return getConfig(key, defaultValue);
    }

    @Override
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        return value == null ? defaultValue : "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    @Override
    public JSONObject getConfigJSONObject(String key) {
        String value = getConfig(key, null);
        try {
            return value == null ? null : JSONObject.parseObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public JSONArray getConfigJSONArray(String key) {
        String value = getConfig(key, null);
        try {
            return value == null ? null : JSONArray.parseArray(value);
        } catch (Exception e) {
            return null;
        }
    }
}
