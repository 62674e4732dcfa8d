package com.uc.webview.export.internal.utility;

// Stand-in for the UC core's log: the Android log.
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
