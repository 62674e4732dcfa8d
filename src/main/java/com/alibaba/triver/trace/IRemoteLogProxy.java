/*
 * Declares a pluggable remote-logging contract, marked Proxiable, with event and point log calls
 * in plain and error-carrying forms, plus a level enum; TriverRemoteLog uses only that enum.
 */
package com.alibaba.triver.trace;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface IRemoteLogProxy extends Proxiable {

    /**
     * TriverRemoteLog's switch lists all five constants and treats them alike.
     */
    enum LogLevel {
        Verbose,
        Info,
        Warn,
        Debug,
        Error
    }

    void eventLog(String moduleName, LogLevel level, String message, String eventId, String appId, String pageId, Map<String, Object> extInfo);

    void eventLogWithError(String moduleName, LogLevel level, String message, String eventId, String appId, String pageId, int errorCode, String errorMsg, Map<String, Object> extInfo);

    void pointLog(String moduleName, LogLevel level, String message, String eventId, String appId, String pageId, Map<String, Object> extInfo);

    void pointLogWithError(String moduleName, LogLevel level, String message, String eventId, String appId, String pageId, int errorCode, String errorMsg, Map<String, Object> extInfo);

}
