package com.taobao.windmill.service;

/**
 * 会话服务
 */
public interface SessionService {
  /**
   * 检查是否已登录
   */
  boolean isLoggedIn();

  /**
   * 获取用户ID
   */
  String getUserId();

  /**
   * 获取会话token
   */
  String getSessionToken();
}
