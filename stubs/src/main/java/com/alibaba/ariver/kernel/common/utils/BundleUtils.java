package com.alibaba.ariver.kernel.common.utils;

import android.os.Bundle;

// Stand-in for the mini-app kernel's BundleUtils: null-safe Bundle reads.
public class BundleUtils {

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
}
