package com.alibaba.ariver.kernel.common.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's BundleUtils: null-safe Bundle reads.
public class BundleUtils {

    /** The Bundle's entries as a JSON object (nested Bundles as objects); empty for null. */
    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof Bundle ? toJSONObject((Bundle) value) : value);
        }
        return json;
    }

    /** A copy of the Bundle (an empty one for null). */
    public static Bundle clone(Bundle bundle) {
        return bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public static boolean contains(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            Object value = bundle.get(key);
            return value == null ? defaultValue : String.valueOf(value);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "YES".equalsIgnoreCase((String) value);
        }
        return defaultValue;
    }

    public static long getLong(Bundle bundle, String key) {
        return getLong(bundle, key, 0L);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        Object value = bundle != null && key != null ? bundle.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.parseLong((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        return (int) getLong(bundle, key, defaultValue);
    }

    public static <T extends android.os.Parcelable> T getParcelable(Bundle bundle, String key) {
        try {
            return bundle != null && key != null ? (T) bundle.getParcelable(key) : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
