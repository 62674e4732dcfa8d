package com.alibaba.ariver.commonability.core.util;

import com.alibaba.fastjson.JSONObject;

// Stand-in for the kernel's common-ability helpers: reading JSAPI parameters.
public class CommonUtils {
    /** The parameter as a string, or null when absent. */
    public static String getString(JSONObject params, String key) {
        if (params == null || key == null) {
            return null;
        }
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
