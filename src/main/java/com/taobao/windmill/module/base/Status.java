/*
 * Outcomes of a module call; each statusText equals the constant's name and is written into the
 * result map's status entry.
 */
package com.taobao.windmill.module.base;

public enum Status {
  SUCCESS("SUCCESS"),  // 成功返回
  FAILED("FAILED"),  // 业务错误
  NO_PERMISSION("NO_PERMISSION"),  // 权限错误
  TIMEOUT("TIMEOUT"),  // 超时
  PARAM_ERR("PARAM_ERR"),  // 参数错误
  EXCEPTION("EXCEPTION"),  // 异常抛出
  NOT_SUPPORTED("NOT_SUPPORTED"),  // 未实现
  USER_DENIED("USER_DENIED"),  // 用户拒绝
  USER_CANCELED("USER_CANCELED");  // 用户取消

  private String mStatusText;

  Status(String text) {
    mStatusText = text;
  }

  public String statusText() {
    return mStatusText;
  }
}
