package com.alibaba.ariver.kernel.common.utils;

// Stand-in for the mini-app kernel's ImageUtil: image url helpers.
public class ImageUtil {
    public static boolean isBase64Url(String url) {
        return url != null && url.startsWith("data:") && url.contains(";base64,");
    }
}
