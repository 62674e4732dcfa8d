package com.alibaba.ariver.kernel.common.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

// Stand-in for the mini-app kernel's JSONUtils: JSON helpers over the fastjson stand-in.
public class JSONUtils {
    /** The UTF-8 JSON in bytes as a clazz, or null when it cannot be read. */
    public static <T> T parseObject(byte[] bytes, Class<T> clazz) {
        if (bytes == null) {
            return null;
        }
        try {
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), clazz);
        } catch (Exception e) {
            RVLogger.e("AriverKernel:JSONUtils", "parseObject error", e);
            return null;
        }
    }

    /** The JSON text as an object, or null when it is not one. */
    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (Exception e) {
            RVLogger.e("AriverKernel:JSONUtils", "parseObject error", e);
            return null;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        Object value = json != null && key != null ? json.get(key) : null;
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        Object value = json != null && key != null ? json.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value instanceof String ? Integer.parseInt((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = json != null && key != null ? json.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? "true".equalsIgnoreCase((String) value) : defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        Object value = json != null && key != null ? json.get(key) : null;
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        if (value instanceof String) {
            try {
                return JSON.parseObject((String) value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** The JSON object as a Bundle: strings, numbers and booleans as themselves, objects as Bundles, the rest as their JSON text. */
    public static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(entry.getKey(), toBundle((JSONObject) value));
            } else if (value != null) {
                bundle.putString(entry.getKey(), JSON.toJSONString(value));
            }
        }
        return bundle;
    }

    /** Puts the JSON object's entries into map as strings; returns map. */
    public static Map<String, String> jsonToMap(JSONObject json, Map<String, String> map) {
        if (json != null && map != null) {
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return map;
    }
}
