/*
 * Callback that receives each log model with its Android log level and monitor flag.
 */
package com.taobao.windmill.analyzer;

public interface LogReceiver {

  void onLog(int level, LogModel logModel, boolean monitor);
}
