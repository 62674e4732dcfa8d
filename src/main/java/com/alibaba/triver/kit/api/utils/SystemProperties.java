package com.alibaba.triver.kit.api.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads hidden android.os.SystemProperties through reflection, because that class is not part of
 * the public SDK.
 */
public class SystemProperties {
    private static final String TAG = "SystemProperties";
    /**
     * Get the value for the given key.
     *
     * @return an empty string if the key isn't found
     */
    public static String getStringValue(String key) {
        String ret = "";

        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemProperties.getMethod("get", new Class[] { String.class });
            Object[] params = new Object[] { key };
            ret = (String) getMethod.invoke(SystemProperties, params);
        } catch (Exception e) {
            // On any reflection failure the empty string is returned.
            Log.e(TAG, "get() ERROR!!! Exception!", e);
        }

        return ret;
    }


    /**
     * Get the value for the given key.
     *
     * @return if the key isn't found, return def if it isn't null, or an empty
     *         string otherwise
     */
    public static String getStringValue(String key, String def) {
        String ret = def;

        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemProperties.getMethod("get",
                    new Class[] { String.class, String.class });
            Object[] params = new Object[] { key, def };
            ret = (String) getMethod.invoke(SystemProperties, params);
        } catch (Exception e) {
            // On failure the caller's default is returned unchanged, which may be null.
            Log.e(TAG, "get() ERROR!!! Exception!", e);
        }

        return ret;
    }

    /**
     * Get the value for the given key, and return as a boolean. Only the value
     * "true" is considered true; any other value, or a missing key, gives false.
     *
     * @param key the key to lookup
     * @param def a default value used when the key isn't found
     * @return true only if the resolved value is "true"
     */
    public static boolean getBooleanValue(String key, String def) {
        String value = getStringValue(key, def);
        // Comparison is exact and case-sensitive, so "TRUE" or "1" count as false.
        if("true".equals(value)){
            return true;
        }else if("false".equals(value)){
            return false;
        }
        return false;
    }

    /**
     * Determine if a key has an expected value
     * 
     * @param key the key to lookup
     * @param value the expected value
     * @return true if expected value equals to system value
     */
    public static boolean hasKeyWithExpectedValue(String key, String value) {
        // A missing key reads as the empty string, so an expected value of "" matches an absent
        // key.
        String realValue = getStringValue(key);
        return TextUtils.equals(realValue, value);
    }
}
