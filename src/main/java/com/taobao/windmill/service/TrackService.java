/*
 * Host tracking contract taking an event id, three strings and params.
 */
package com.taobao.windmill.service;

/**
 * 跟踪服务
 */
public interface TrackService {
  void track(
      final int eventId,
      final String arg1,
      final String arg2,
      final String arg3,
      final String params);
}
