package com.alibaba.baichuan.trade.common.utils;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the Baichuan trade SDK's AlibcLogger: writes to the Android log, on one log thread where asked.
public class AlibcLogger {
    private static final ExecutorService LOG_THREAD = Executors.newSingleThreadExecutor();

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void errorLog(String module, String point, String type, String msg, Map<String, String> args) {
        Log.e(module, point + " " + type + " " + msg + " " + args);
    }

    public static void saveLog(String module, String point, String type, String msg, Map<String, String> args, String level) {
        Log.i(module, level + " " + point + " " + type + " " + msg + " " + args);
    }

    public static void runOnLogThread(Runnable runnable) {
        LOG_THREAD.execute(runnable);
    }
}
