/*
 * Holds one trace's id, wmlId, option map and receiver list, and fans each log call out to every
 * receiver. Each dispatch builds a separate LogModel per receiver and fills appType, wmlVersion,
 * templateId, templateVersion and subProcess from the options.
 */
package com.taobao.windmill.analyzer;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogSession {
  private String traceId;
  private String wmlId;
  /**
   * Keys other than the five read in dispatch still appear in "update" logs but never reach model
   * fields.
   */
  private Map<String, String> options;
  private List<LogReceiver> receivers = new ArrayList<>();

  LogSession(String traceId, String wmlId){
    this.traceId = traceId;
    this.wmlId = wmlId;
    options = new HashMap<String, String>();
  }

  String getTraceId() {
    return traceId;
  }

  /**
   * Each change emits a DEBUG "update" log on tag COMMON without monitoring; its info is the live
   * options map, not a copy.
   */
  void addOption(String key, String value) {
    options.put(key, value);
    dispatch(Log.DEBUG, null, "update", "COMMON", LogStatus.NORMAL,
            null, null, (Serializable)options, null, false);
  }

  void addOptions(Map<String, String> options) {
    // Later values replace earlier ones for the same key; a null map throws from putAll, which
    // LogManager catches.
    this.options.putAll(options);
    dispatch(Log.DEBUG, null, "update", "COMMON", LogStatus.NORMAL,
            null, null, (Serializable)this.options, null, false);
  }

  void addReceiver(LogReceiver receiver) {
    receivers.add(receiver);
  }

  /**
   * feature becomes the model's label; requestId, error code and message stay null.
   */
  void log(int level, String stage, String tag, LogStatus logStatus,
           Serializable info, String feature) {
    dispatch(level, null, stage, tag, logStatus, null, null, info, feature, false);
  }

  void logWithTag(int level, String requestId, String stage,
                  String tag, LogStatus logStatus, Serializable info, String feature) {
    dispatch(level, requestId, stage, tag, logStatus, null, null, info, feature, false);
  }

  void dispatch(int level, String requestId, String stage,
                String tag, LogStatus logStatus, String errorCode,
                String errorMsg, Serializable info, String feature, boolean monitor) {
    // A new model per receiver keeps one receiver's changes to its fields away from the next,
    // though all share the same info object. With no receivers nothing happens.
    for(LogReceiver receiver : receivers) {
      LogModel logModel = new LogModel();
      logModel.traceId = traceId;
      logModel.requestId = requestId;
      logModel.wmlId = wmlId;
      logModel.info = info;
      logModel.status = logStatus;
      logModel.tag = tag;
      logModel.stage = stage;
      logModel.label = feature;
      logModel.appType = options.get("appType");
      logModel.wmlVersion = options.get("wmlVersion");
      logModel.templateId = options.get("templateId");
      logModel.templateVersion = options.get("templateVersion");
      logModel.subProcess = options.get("subProcess");
      logModel.errorCode = errorCode;
      logModel.errorMsg = errorMsg;
      // An exception from a receiver ends the loop, so later receivers miss this event.
      receiver.onLog(level, logModel, monitor);
    }
  }
}
