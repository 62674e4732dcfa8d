package com.alibaba.mobile.tinycanvas.util;

import android.util.Log;

// Stand-in for the tiny canvas's log: the Android log.
public class TinyLogUtils {
    private static final String TAG = "TinyCanvas";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }
}
