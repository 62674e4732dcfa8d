/*
 * Builds one JSON record per log call and sends it three ways: to RVLogger under REMOTE_LOG_TAG,
 * to AdapterForTraceLog.event, and into an in-memory text buffer. The public methods resolve appId
 * and pageId from an App or Page, using an empty string when either is null. They then hand off to
 * emitLog, or to emitLogWithError for errors and points. The static buffer is shared by all
 * callers and grows until clearBuffer replaces it; getLogBuffer reads it as text.
 */
package com.alibaba.triver.trace;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tlog.adapter.AdapterForTraceLog;

import java.text.SimpleDateFormat;

/**
 * 输出远程日志工具，本类下的方法会吞掉所有异常，业务方直接使用
 */
public class TriverRemoteLog {

    public static final String REMOTE_LOG_TAG = "TR_REMOTE_LOG";

    /**
     * Holds every emitted record, one JSON string per line; this class only ever assigns it a new
     * builder, so the null checks below always pass.
     */
    private static StringBuilder logBuffer = new StringBuilder();

    /**
     * Adds a line break after each entry, so appending "a" and then "b" yields "a\nb\n".
     */
    public static void appendToBuffer(String log) {
        if (logBuffer != null) {
            logBuffer.append(log).append("\n");
        }
    }

    /**
     * Replaces the builder instead of emptying it, so later appends start from empty text.
     */
    public static void clearBuffer() {
        if (logBuffer != null) {
            logBuffer = new StringBuilder();
        }
    }

    public static String getLogBuffer() {
        if (logBuffer != null) {
            return logBuffer.toString();
        }
        return "";
    }

    /**
     * Builds the error-form record. Unlike emitLog, it puts appId and pageId inside ext rather
     * than at the top level. A non-null ext is the caller's own object, so it gains those two
     * entries. For eventId "START_APP_FAIL" and moduleName "Triver/Launch/Process", ID becomes
     * "START_APP_FAIL_Triver/Launch/Process" and PID becomes "START_APP_FAIL".
     */
    private static void emitLogWithError(IRemoteLogProxy.LogLevel logLevel, String moduleName, String tag, String message, String eventId, String appId, String pageId, String errorCodeStr, String errorMsg, JSONObject ext) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("moduleName", moduleName);
            try {
                long currentTime = System.currentTimeMillis();
                // A formatting failure drops only the time key, and the rest of the record is
                // still built and sent; the pattern uses the default time zone.
                obj.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime));
            } catch (Throwable e) {
            }
            // The message is stored under the caller's key, which is "event", "error" or "point"
            // in the shown callers, so its field name varies by call type.
            obj.put(tag, message);
            // String concatenation turns a null eventId into "null", giving an ID such as
            // "null_Triver/Init".
            obj.put("ID", eventId + "_" + moduleName);
            obj.put("PID", eventId);
            obj.put("errorCode", errorCodeStr);
            obj.put("errorMessage", errorMsg);

            if (ext == null) {
                ext = new JSONObject();
            }
            ext.put("appId", appId);
            ext.put("pageId", pageId);
            obj.put("ext", ext);

            // Every LogLevel constant falls through to the same three outputs, so the level does
            // not change what is sent. A null level throws inside the switch, and the outer catch
            // swallows it.
            switch (logLevel) {
                case Verbose:
                case Info:
                case Debug:
                case Warn:
                case Error:
                    RVLogger.e(REMOTE_LOG_TAG, obj.toJSONString());
                    // The record is serialised separately for each output, and the adapter also
                    // receives the raw message, error code and error text as its own arguments.
                    AdapterForTraceLog.event(eventId, pageId, moduleName, System.currentTimeMillis(), message, errorCodeStr, errorMsg, obj.toJSONString());
                    appendToBuffer(obj.toJSONString());
            }
        } catch (Throwable throwable) {
        }
    }

    private static void emitLog(IRemoteLogProxy.LogLevel logLevel, String moduleName, String tag, String message, String eventId, String appId, String pageId, JSONObject ext) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("moduleName", moduleName);
            try {
                long currentTime = System.currentTimeMillis();
                obj.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime));
            } catch (Throwable e) {
            }
            obj.put(tag, message);
            obj.put("ID", eventId + "_" + moduleName);
            obj.put("PID", eventId);
            // Here appId and pageId sit at the top level, and ext is attached without being
            // modified.
            obj.put("appId", appId);
            obj.put("pageId", pageId);
            if (ext == null) {
                ext = new JSONObject();
            }
            obj.put("ext", ext);

            switch (logLevel) {
                case Verbose:
                case Info:
                case Debug:
                case Warn:
                case Error:
                    RVLogger.e(REMOTE_LOG_TAG, obj.toJSONString());
                    // This form carries no error data, so the adapter receives empty strings for
                    // the code and the error message.
                    AdapterForTraceLog.event(eventId, pageId, moduleName, System.currentTimeMillis(), message, "", "", obj.toJSONString());
                    appendToBuffer(obj.toJSONString());
            }
        } catch (Throwable throwable) {
        }
    }


    /**
     * Logs an event with no app or page context, so both ids are sent as empty strings; every
     * logEvent method uses the Debug level and the "event" key.
     */
    public static void logEvent(String moduleName, String message, String eventId, JSONObject ext) {
        try {
            emitLog(IRemoteLogProxy.LogLevel.Debug, moduleName, "event", message, eventId, "", "", ext);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Each id falls back to an empty string when its object is null; pageId is the page's id
     * converted with String.valueOf.
     */
    public static void logEventWithAppAndPage(String moduleName, String message, String eventId, App app, Page page, JSONObject ext) {
        try {
            String appId = app == null ? "" : app.getAppId();
            String pageId = page == null ? "" : String.valueOf(page.getPageId());
            emitLog(IRemoteLogProxy.LogLevel.Debug, moduleName, "event", message, eventId, appId, pageId, ext);
        } catch (Throwable throwable) {
        }
    }

    /**
     * appId is read through the page's app, so it is empty when either the page or its app is
     * null, while pageId needs only the page.
     */
    public static void logEventWithPage(String moduleName, String message, String eventId, Page page, JSONObject ext) {
        try {
            String appId = page == null || page.getApp() == null ? "" : page.getApp().getAppId();
            String pageId = page == null ? "" : String.valueOf(page.getPageId());
            emitLog(IRemoteLogProxy.LogLevel.Debug, moduleName, "event", message, eventId, appId, pageId, ext);
        } catch (Throwable throwable) {
        }
    }

    public static void logEventWithApp(String moduleName, String message, String eventId, App app, JSONObject ext) {
        try {
            String appId = app == null ? "" : app.getAppId();
            emitLog(IRemoteLogProxy.LogLevel.Debug, moduleName, "event", message, eventId, appId, "", ext);
        } catch (Throwable throwable) {
        }
    }

    public static void logEventWithAppId(String moduleName, String message, String eventId, String appId, JSONObject ext) {
        try {
            emitLog(IRemoteLogProxy.LogLevel.Debug, moduleName, "event", message, eventId, appId, "", ext);
        } catch (Throwable throwable) {
        }
    }

    public static void logEventWithIds(String moduleName, String message, String eventId, String appId, String pageId, JSONObject ext) {
        try {
            emitLog(IRemoteLogProxy.LogLevel.Debug, moduleName, "event", message, eventId, appId, pageId, ext);
        } catch (Throwable throwable) {
        }
    }


    /**
     * Every error method uses the Error level and the "error" key, and passes errorCodeStr and
     * errorMsg through unchanged.
     */
    public static void logError(String moduleName, String message, String eventId, String errorCodeStr, String errorMsg, JSONObject ext) {
        try {
            emitLogWithError(IRemoteLogProxy.LogLevel.Error, moduleName, "error", message, eventId, "", "", errorCodeStr, errorMsg, ext);
        } catch (Throwable throwable) {
        }
    }

    public static void logErrorWithPage(String moduleName, String message, String eventId, Page page, String errorCodeStr, String errorMsg, JSONObject ext) {
        try {
            String appId = page == null || page.getApp() == null ? "" : page.getApp().getAppId();
            String pageId = page == null ? "" : String.valueOf(page.getPageId());
            emitLogWithError(IRemoteLogProxy.LogLevel.Error, moduleName, "error", message, eventId, appId, pageId, errorCodeStr, errorMsg, ext);
        } catch (Throwable throwable) {
        }
    }

    public static void logErrorWithApp(String moduleName, String message, String eventId, App app, String errorCodeStr, String errorMsg, JSONObject ext) {
        try {
            String appId = app == null ? "" : app.getAppId();
            emitLogWithError(IRemoteLogProxy.LogLevel.Error, moduleName, "error", message, eventId, appId, "", errorCodeStr, errorMsg, ext);
        } catch (Throwable throwable) {
        }
    }

    public static void logErrorWithDetails(String moduleName, String message, String eventId, String appId, String errorCodeStr, String errorMsg, JSONObject ext) {
        try {
            emitLogWithError(IRemoteLogProxy.LogLevel.Error, moduleName, "error", message, eventId, appId, "", errorCodeStr, errorMsg, ext);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Point records reuse the error-form builder at Debug level, with a fixed error code "0" and
     * an empty error message, so appId and pageId end up inside ext.
     */
    public static void logPoint(String moduleName, String message, String eventId, Page page, JSONObject ext) {
        try {
            String appId = page == null || page.getApp() == null ? "" : page.getApp().getAppId();
            String pageId = page == null ? "" : String.valueOf(page.getPageId());
            emitLogWithError(IRemoteLogProxy.LogLevel.Debug, moduleName, "point", message, eventId, appId, pageId, "0", "", ext);
        } catch (Throwable throwable) {
        }
    }

}
