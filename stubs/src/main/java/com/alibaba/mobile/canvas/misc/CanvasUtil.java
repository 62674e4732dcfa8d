package com.alibaba.mobile.canvas.misc;

import java.util.Map;

// Stand-in for the canvas renderer's CanvasUtil.
public class CanvasUtil {
    /** The value under key as a string, or null. */
    public static String getMapStringValue(Map<String, Object> map, String key) {
        Object value = map != null ? map.get(key) : null;
        return value != null ? String.valueOf(value) : null;
    }
}
