/*
 * Keeps a static registry of log sessions keyed by session id and routes log calls from the nested
 * emitter into them. createSession builds a LogSession with a traceId, a wmlId and one
 * WindmillLogReceiver, and sets the shared init flag; later calls can rename, enrich or drop that
 * session. Each emitter method picks a level, then either dispatches through the session found
 * under the given wmlId or builds a LogModel itself and hands it to a new WindmillLogReceiver. The
 * second path is taken when no session matches or none was ever created. Session logs carry
 * traceId and option fields; the fallback leaves them null.
 */
package com.taobao.windmill.analyzer;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LogManager {
  /**
   * Maps session id to session, but the emitter looks sessions up by its wmlId argument, so logs
   * reach a session only when that key matches.
   */
  private static Map<String, LogSession> sessions = new HashMap<>();
  /**
   * Set by the first createSession and never cleared here; while false, every emit skips the map
   * and goes straight to sendLog.
   */
  private static boolean init = false;
  /**
   * Shared counter appended to generated trace ids so consecutive ids differ even for the same
   * session.
   */
  private static final AtomicInteger sequence = new AtomicInteger(0);
  /**
   * A second call with an existing id does nothing, so the first traceId, wmlId and receivers
   * stay.
   */
  public static void createSession(String sessionId, String wmlId, String traceId) {
    if(!sessions.containsKey(sessionId)) {
      LogSession session = new LogSession(traceId, wmlId);
      session.addReceiver(new WindmillLogReceiver());
      sessions.put(sessionId, session);
      init = true;
    }
  }

  /**
   * Moves the same session object under a new key. An empty or unchanged target or an unknown
   * origin leaves the map untouched, and an existing entry under newSessionId is overwritten.
   */
  public static void renameSession(String originSessionId, String newSessionId) {
    if(TextUtils.isEmpty(newSessionId) || newSessionId.equals(originSessionId)) return;
    if(sessions.containsKey(originSessionId)) {
      LogSession session = sessions.remove(originSessionId);
      sessions.put(newSessionId, session);
    }
  }

  /**
   * The session then emits an "update" log holding all its options; exceptions from that are
   * logged, not rethrown. Unknown ids do nothing.
   */
  public static void addOptions(String sessionId, Map<String, String> options) {
    if(sessions.get(sessionId) != null) {
      try {
        sessions.get(sessionId).addOptions(options);
      } catch (Exception e) {
        Log.e("WMLAnalyzer", "addOptions error", e);
      }
    }
  }

  public static void addOption(String sessionId, String key, String value) {
    if(sessions.get(sessionId) != null) {
      try {
        sessions.get(sessionId).addOption(key, value);
      } catch (Exception e) {
        Log.e("WMLAnalyzer", "addOptions error", e);
      }
    }
  }

  /**
   * Receivers of the removed session stop getting logs, and later emits for this id take the
   * fallback path.
   */
  public static void removeSession(String sessionId) {
    sessions.remove(sessionId);
  }

  /**
   * Added after the default receiver, so each dispatch reaches receivers in the order they were
   * added.
   */
  public static void addReceiver(String sessionId, LogReceiver receiver) {
    if(sessions.get(sessionId) != null) {
      sessions.get(sessionId).addReceiver(receiver);
    }
  }

  /**
   * With a session, returns its traceId followed by the counter, e.g. traceId "abc" and counter 7
   * give "abc7". Without one, it joins the session id, a random double below one million and the
   * counter.
   */
  public static String newTraceId(String sessionId) {
    if(sessions.get(sessionId) != null) {
      return sessions.get(sessionId).getTraceId() + sequence.getAndIncrement();
    }
    return sessionId + Math.random() * 1000000 + sequence.getAndIncrement();
  }

  /**
   * Static entry points; the short overloads fill in stage "normal" or a null label and end in
   * debug, warnWithLabel, errorWithLabel, debugAndMonitor or logAndMonitor.
   */
  public static class LogEmitter {
    public static void info(String wmlId, String tag, Serializable data) {
      debug(wmlId, "normal", tag, LogStatus.NORMAL, data, null);
    }

    public static void errorInfo(String wmlId, String tag, Serializable data) {
      errorWithLabel(wmlId, "normal", tag, LogStatus.ERROR, data, null);
    }

    public static void log(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info) {
      debug(wmlId, stage, tag, logStatus, info, null);
    }

    public static void warn(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info) {
      warnWithLabel(wmlId, stage, tag, logStatus, info, null);
    }

    public static void error(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info) {
      errorWithLabel(wmlId, stage, tag, logStatus, info, null);
    }

    public static void logNoRequest(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info) {
      logNoRequestWithLabel(wmlId, stage, tag, logStatus, info, null);
    }

    public static void logWithCode(String wmlId, String stage, String tag, LogStatus logStatus, String errorCode
            , String errorMsg, Serializable info) {
      logWithCodeLabel(wmlId, stage, tag, logStatus, errorCode, errorMsg, info, null);
    }

    /**
     * With monitor true, code and message go through logAndMonitor. Otherwise they are folded into
     * a map with keys errorCode, errorMsg and, if present, data, and logged at ERROR without
     * monitoring.
     */
    public static void logWithFlag(String wmlId, String stage, String tag, LogStatus logStatus, String code,
                                   String msg, Serializable data, boolean monitor) {
      if(monitor) {
        logWithCodeLabel(wmlId, stage, tag, logStatus, code, msg, data, null);
      } else {
        HashMap<String, Serializable> merge = new HashMap<>();
        merge.put("errorCode", code);
        merge.put("errorMsg", msg);
        if(data != null) {
          merge.put("data", data);
        }
        errorWithLabel(wmlId, stage, tag, logStatus, merge, null);
      }

    }

    /**
     * Same shape as warnWithLabel and errorWithLabel; only the level differs, and none of them
     * asks receivers to monitor.
     */
    public static void debug(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info, String label) {
      int level = Log.DEBUG;
      if(!init) {
        sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
      } else {
        if(sessions.get(wmlId) != null) {
          try {
            // Receiver exceptions are caught and written to logcat so logging never breaks the
            // caller.
            sessions.get(wmlId).log(level, stage, tag, logStatus, info, label);
          } catch (Exception e) {
            Log.e("WMLAnalyzer", "d sendBroadcast error", e);
          }
        } else {
          sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
        }
      }
    }

    public static void warnWithLabel(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info, String label) {
      int level = Log.WARN;
      if(!init) {
        sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
      } else {
        if(sessions.get(wmlId) != null) {
          try {
            sessions.get(wmlId).log(level, stage, tag, logStatus, info, label);
          } catch (Exception e) {
            Log.e("WMLAnalyzer", "w sendBroadcast error", e);
          }
        } else {
          sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
        }
      }
    }

    public static void errorWithLabel(String wmlId, String stage, String tag, LogStatus logStatus, Serializable info, String label) {
      int level = Log.ERROR;
      if(!init) {
        sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
      } else {
        if(sessions.get(wmlId) != null) {
          try {
            sessions.get(wmlId).log(level, stage, tag, logStatus, info, label);
          } catch (Exception e) {
            Log.e("WMLAnalyzer", "e sendBroadcast error", e);
          }
        } else {
          sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
        }
      }

    }

    public static void logWithCodeLabel(String wmlId, String stage, String tag, LogStatus logStatus,
                                   String errorCode, String errorMsg, Serializable info, String label) {
      logAndMonitor(wmlId, null, stage, tag, logStatus, errorCode, errorMsg, info, label);
    }

    public static void logWithTag(String wmlId, String requestId, String stage, String tag,
                                  LogStatus logStatus, Serializable info) {
      debugAndMonitor(wmlId, requestId, stage, tag, logStatus, info, null);
    }

    /**
     * Like debug but passes monitor true, so WindmillLogReceiver also reports to ActivityService.
     * The fallback for an unknown wmlId after init passes false.
     */
    public static void debugAndMonitor(String wmlId, String requestId, String stage, String tag,
                                       LogStatus logStatus, Serializable info, String label) {
      int level = Log.DEBUG;
      if(!init) {
        sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, true);
      } else {
        if(sessions.get(wmlId) != null) {
          try {
            // requestId reaches the model only on this path, since sendLog takes none.
            sessions.get(wmlId).dispatch(level, requestId, stage, tag, logStatus, null, null, info, label, true);
          } catch (Exception e) {
            Log.e("WMLAnalyzer", "dAndMonitor sendBroadcast error", e);
          }
        } else {
          sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
        }
      }
    }

    public static void logWithTagCode(String wmlId, String requestId, String stage, String tag,
                                  LogStatus logStatus, String errorCode, String errorMsg, Serializable info) {
      logAndMonitor(wmlId, requestId, stage, tag, logStatus, errorCode, errorMsg, info, null);
    }

    /**
     * Logs at ERROR with monitor true, through the session or, before any session exists, through
     * sendLog. For an unknown wmlId after init, the fallback passes null errorCode and errorMsg
     * and monitor false.
     */
    public static void logAndMonitor(String wmlId, String requestId, String stage, String tag,
                                     LogStatus logStatus, String errorCode, String errorMsg, Serializable info, String label) {
      int level = Log.ERROR;
      if(!init) {
        sendLog(level, wmlId, stage, tag, logStatus, errorCode, errorMsg, info, label, true);
      } else {
        if(sessions.get(wmlId) != null) {
          try {
            sessions.get(wmlId).dispatch(level, requestId, stage, tag, logStatus, errorCode, errorMsg, info, label, true);
          } catch (Exception e) {
            Log.e("WMLAnalyzer", "eAndMonitor sendBroadcast error", e);
          }
        } else {
          sendLog(level, wmlId, stage, tag, logStatus, null, null, info, label, false);
        }
      }
    }

    public static void logNoRequestWithLabel(String wmlId, String stage, String tag, LogStatus logStatus,
                                             Serializable info, String label) {
      debugAndMonitor(wmlId, null, stage, tag, logStatus, info, label);
    }

    /**
     * No session supplies them, so traceId, requestId and option fields stay null. Receiver errors
     * are caught and logged.
     */
    private static void sendLog(int level, String wmlId, String stage, String tag, LogStatus logStatus,
                                String errorCode, String errorMsg, Serializable info, String label, boolean monitor) {
      LogModel logModel = new LogModel();
      logModel.wmlId = wmlId;
      logModel.info = info;
      logModel.status = logStatus;
      logModel.tag = tag;
      logModel.stage = stage;
      logModel.label = label;
      logModel.errorCode = errorCode;
      logModel.errorMsg = errorMsg;
      try {
        new WindmillLogReceiver().onLog(level, logModel, monitor);
      } catch (Exception e) {
        Log.e("WMLAnalyzer", "WMLTLogReceiver().onReceived error", e);
      }
    }
  }
}
