package android.taobao.windvane.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.windvane.config.GlobalConfig;

// Stand-in for WindVane's ConfigStorage: values in the app's shared preferences, by file and key.
public class ConfigStorage {
    private static SharedPreferences prefs(String name) {
        return GlobalConfig.context == null ? null : GlobalConfig.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putLongVal(String name, String key, long value) {
        SharedPreferences prefs = prefs(name);
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static String getStringVal(String name, String key) {
        SharedPreferences prefs = prefs(name);
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static void putStringVal(String name, String key, String value) {
        SharedPreferences prefs = prefs(name);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
