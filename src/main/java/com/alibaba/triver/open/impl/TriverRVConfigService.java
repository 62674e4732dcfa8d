/*
 * Answers the container's config lookups from the IConfigProxy group ariver_common_config,
 * fetching the group map afresh on every call. A missing group or key falls back to the given
 * default, or to null for the JSON getters. clearProcessCache and putConfigCache are empty, so
 * getConfigWithProcessCache reads the same live values as getConfig. Every getter except
 * getConfigWithProcessCache logs the key and the value it read.
 */
package com.alibaba.triver.open.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.Map;

public class TriverRVConfigService implements RVConfigService {
    @Override
    public void clearProcessCache() {

    }

    @Override
    public void putConfigCache(String s, String s1) {

    }

    @Override
    public String getConfigWithProcessCache(String key, String defaultValue) {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configMap != null) {
            String configValue = configMap.get(key);
            // Empty strings count as missing: a key mapped to "" returns defaultValue, the same as
            // an absent key.
            return TextUtils.isEmpty(configValue) ? defaultValue : configValue;
        }
        return defaultValue;
    }

    @Nullable
    @Override
    public String getConfig(String key, @Nullable String defaultValue) {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configMap != null) {
            String configValue = configMap.get(key);
            RVLogger.e("TriverRVConfigService", key + ":" + configValue);
            return TextUtils.isEmpty(configValue) ? defaultValue : configValue;
        }
        return defaultValue;
    }

    @Nullable
    @Override
    public String getConfig(String key, @Nullable String defaultValue, OnConfigChangeListener onConfigChangeListener) {
        // Looks up the key and falls back exactly as the two-argument getConfig does.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configMap != null) {
            String configValue = configMap.get(key);
            RVLogger.e("TriverRVConfigService", key + ":" + configValue);
            return TextUtils.isEmpty(configValue) ? defaultValue : configValue;
        }
        return defaultValue;
    }

    @Override
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        // Only an absent group or key yields defaultValue. A present value is true for exactly
        // "true" or for "yes" in any case, and false otherwise. So "Yes" gives true, "TRUE" gives
        // false, and "" gives false rather than the default.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configMap != null) {
            String configValue = configMap.get(key);
            RVLogger.e("TriverRVConfigService", key + ":" + configValue);
            if (configValue != null) {
                return "true".equals(configValue) || "yes".equals(configValue.toLowerCase());
            }
        }
        return defaultValue;
    }

    @Nullable
    @Override
    public JSONObject getConfigJSONObject(String key) {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configMap != null) {
            String configValue = configMap.get(key);
            RVLogger.e("TriverRVConfigService", key + ":" + configValue);
            if (!TextUtils.isEmpty(configValue)) {
                // Empty values skip parsing. Text that fails to parse as a JSON object is logged
                // and returned as null, so callers get null for both absent and malformed config.
                try {
                    return JSONObject.parseObject(configValue);
                } catch (Exception exception) {
                    RVLogger.e("AriverTriver", "getConfigJSONObject json parse error", exception);
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public JSONArray getConfigJSONArray(String key) {
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
        if (configMap != null) {
            String configValue = configMap.get(key);
            RVLogger.e("TriverRVConfigService", key + ":" + configValue);
            if (!TextUtils.isEmpty(configValue)) {
                // Works like the object getter, but the value must parse as a JSON array.
                try {
                    return JSONArray.parseArray(configValue);
                } catch (Exception exception) {
                    RVLogger.e("AriverTriver", "getConfigJSONArray json parse error", exception);
                }
            }
        }
        return null;
    }
}
