/*
 * Host logging contract with four severity levels, each taking two strings.
 */
package com.taobao.windmill.service;

/**
 * 日志服务
 *
 * 来收集，输出日志
 */
public interface LogService {
  void info(String s, String s1);
  void debug(String s, String s1);
  void warn(String s, String s1);
  void error(String s, String s1);
}
