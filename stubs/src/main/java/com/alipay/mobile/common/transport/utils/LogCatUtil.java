package com.alipay.mobile.common.transport.utils;

import android.util.Log;

// Stand-in for the mobile gateway client's log helper.
public class LogCatUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
