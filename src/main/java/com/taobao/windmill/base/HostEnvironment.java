/*
 * Contract for a context that can report a session id and hold a trace id.
 */
package com.taobao.windmill.base;

public interface HostEnvironment {
  void setTraceId(String traceId);

  String getTraceId();

  String getSessionId();
}
