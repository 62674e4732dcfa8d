package com.taobao.windmill.analyzer;

/**
 * ERROR selects the error branch in WindmillLogReceiver; other values report as success.
 */
public enum LogStatus {
  SUCCESS, ERROR, NORMAL
}
