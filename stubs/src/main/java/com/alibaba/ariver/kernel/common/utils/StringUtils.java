package com.alibaba.ariver.kernel.common.utils;

// Stand-in for the mini-app kernel's string helpers.
public class StringUtils {
    /** The items joined by ",", e.g. [a, b] gives "a,b"; null gives "". */
    public static String array2String(Object[] items) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }
}
