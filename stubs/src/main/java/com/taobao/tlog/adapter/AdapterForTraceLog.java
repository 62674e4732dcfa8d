package com.taobao.tlog.adapter;

import android.util.Log;

// Stand-in for the TLog SDK's trace-log adapter: writes each event to the Android log.
public class AdapterForTraceLog {
    public static void event(String eventId, String pageId, String moduleName, long time, String message, String errorCode, String errorMsg, String extra) {
        Log.i("TraceLog", eventId + " " + pageId + " " + moduleName + " " + time + " " + message + " " + errorCode + " " + errorMsg + " " + extra);
    }
}
