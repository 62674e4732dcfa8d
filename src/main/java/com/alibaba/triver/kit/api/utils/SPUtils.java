/*
 * Wraps the app's private "triver" SharedPreferences, with overloads that take another preference
 * file name for strings. Booleans, ints and longs are all stored as text and parsed back, so a key
 * written by one typed writer can be read by another. initIfNeed copies a remote config group into
 * the same file, guarded by a version value, and can delete listed keys. Every method needs the
 * RVEnvironmentService proxy and throws when it is absent.
 */
package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.Map;

public class SPUtils {
    /**
     * Default preference file for every method that takes no file name argument.
     */
    private static final String NAME_SPACE = "triver";
    private static final String KEY_CONFIG_VERSION = "_config_version";
    public static final String ORANGE_KEY_WINDMILL_DELETE_LIST = "_delete_list";

    public static void writeBoolean(String key, boolean value) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        // Stored as text, so true becomes "true". apply updates memory now and writes to disk
        // later.
        sp.edit().putString(key, value + "").apply();
    }


    public static boolean readBoolean(String key, boolean defaultValue) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        // A stored value that is not "true", ignoring case, reads as false. The default only
        // applies when the key is absent.
        String value = sp.getString(key, defaultValue + "");
        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static void writeInt(String key, int value) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        sp.edit().putString(key, value + "").apply();
    }


    public static int readInt(String key, int defaultValue) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        String value = sp.getString(key, defaultValue + "");
        try {
            // Stored text that is not an int, such as a value written by writeLong beyond the int
            // range, falls back to defaultValue.
            return Integer.parseInt(value);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static void writeLong(String key, long value) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        sp.edit().putString(key, value + "").apply();
    }

    public static long readLong(String key, long defaultValue) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        String value = sp.getString(key, defaultValue + "");
        try {
            return Long.parseLong(value);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * Used by every read and write, so a missing RVEnvironmentService makes all of them throw
     * rather than return defaults.
     */
    private static Context getContext() {
        RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
        if (rvEnvironmentService == null) {
            throw new RuntimeException("RVEnvironmentService is necessary");
        }
        return rvEnvironmentService.getApplicationContext();
    }

    public static void writeString(String key, String value) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static void writeString(String name, String key, String value) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static String readString(String key, String defaultValue) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static String readString(String name, String key, String defaultValue) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void remove(String key) {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences(NAME_SPACE, context.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }

    /**
     * Does nothing when the config proxy is missing or the group is missing or empty.
     */
    public static void initIfNeed() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        if (configProxy != null) {
            Map<String, String> configsByGroup = configProxy.getConfigsByGroup("triver_sp_config");
            if (configsByGroup == null || configsByGroup.isEmpty()) {
                return;
            }
            SharedPreferences sp = getContext().getSharedPreferences(NAME_SPACE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String newConfigVersion = configsByGroup.get(KEY_CONFIG_VERSION);
            String localConfigVersion = sp.getString(KEY_CONFIG_VERSION, "");
            // Skips only when both versions are present and equal. If either one is empty, the
            // group is applied again.
            if (!TextUtils.isEmpty(newConfigVersion) && !TextUtils.isEmpty(localConfigVersion)) {
                if (TextUtils.equals(newConfigVersion, localConfigVersion)) {
                    return;
                }
            }
            String deleteJson = null;
            if (configsByGroup.containsKey(ORANGE_KEY_WINDMILL_DELETE_LIST)) {
                // Taken out of the map so that the delete list itself is not stored as a
                // preference.
                deleteJson = configsByGroup.remove(ORANGE_KEY_WINDMILL_DELETE_LIST);
            }
            // Copies every remaining entry, the version key included, so the next call with the
            // same version returns early.
            for (String key : configsByGroup.keySet()) {
                editor.putString(key, configsByGroup.get(key));
            }

            if (!TextUtils.isEmpty(deleteJson)) {
                // Expects a JSON array of key strings. Each key is removed only if the file
                // already holds it, and the removals go into the same editor as the puts.
                JSONArray deleteArray = JSON.parseArray(deleteJson);
                for (Object o : deleteArray) {
                    String key = (String) o;
                    if (sp.contains(key)) {
                        editor.remove(key);
                    }
                }
            }
            // Puts and removals are committed together in one apply.
            editor.apply();
        }
    }
}
