package com.uc.webview.export.internal.utility;

// Stand-in for the UC core's StringUtil.
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
