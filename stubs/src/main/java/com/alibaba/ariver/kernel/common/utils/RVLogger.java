package com.alibaba.ariver.kernel.common.utils;

import android.util.Log;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.kernel.common.RVProxy;

// Stand-in for the mini-app kernel's RVLogger: writes to android.util.Log, or to the RVLogger.Proxy set in RVProxy.
public class RVLogger {
    private static final String DEFAULT_TAG = "AriverKernel";

    public interface Proxy extends Proxiable {
        void debug(String tag, String content);

        void d(String tag, String content);

        void w(String tag, String content, Throwable tr);

        void e(String tag, String content, Throwable tr);
    }

    private static Proxy proxy() {
        return RVProxy.get(Proxy.class, true);
    }

    public static String makeLogTag(String name) {
        return DEFAULT_TAG + ":" + name;
    }

    public static void debug(String tag, String msg) {
        Proxy p = proxy();
        if (p != null) {
            p.debug(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Proxy p = proxy();
        if (p != null) {
            p.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, "", tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Proxy p = proxy();
        if (p != null) {
            p.w(tag, msg, tr);
        } else {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Proxy p = proxy();
        if (p != null) {
            p.e(tag, msg, tr);
        } else {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void printPerformanceLog(String tag, String msg) {
        d(makeLogTag("Performance") + ":" + tag, msg);
    }
}
