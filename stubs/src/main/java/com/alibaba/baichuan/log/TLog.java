package com.alibaba.baichuan.log;

import android.util.Log;

// Stand-in for the Baichuan SDK's TLog: writes to the Android log.
public class TLog {
    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logw(String tag, String msg, Throwable e) {
        Log.w(tag, String.valueOf(msg), e);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
