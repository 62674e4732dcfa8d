package com.alibaba.ariver.kernel.common.utils;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;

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
}
