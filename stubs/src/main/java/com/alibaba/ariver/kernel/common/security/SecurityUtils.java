package com.alibaba.ariver.kernel.common.security;

import android.net.Uri;
import android.text.TextUtils;

// Stand-in for the mini-app kernel's SecurityUtils: a pushed window may only open http(s) and file urls.
public class SecurityUtils {
    public static boolean checkUrlCanStartInPushWindow(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }
}
