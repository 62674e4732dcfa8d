package android.taobao.windvane.util;

import android.util.Log;

// Stand-in for WindVane's TaoLog: writes to the Android log.
public class TaoLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
