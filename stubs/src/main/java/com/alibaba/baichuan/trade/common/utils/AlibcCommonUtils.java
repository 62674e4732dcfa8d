package com.alibaba.baichuan.trade.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

// Stand-in for the Baichuan trade SDK's AlibcCommonUtils.
public class AlibcCommonUtils {
    public static boolean isApkDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Compares dotted versions: above 0 when the first is newer, 0 when equal, below 0 when older. */
    public static int compileVersion(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x - y;
            }
        }
        return 0;
    }
}
