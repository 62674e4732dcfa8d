package com.alibaba.ariver.kernel.common.utils;

import android.content.Context;

// Stand-in for the mini-app kernel's screen dimension helper.
public class DimensionUtil {
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
