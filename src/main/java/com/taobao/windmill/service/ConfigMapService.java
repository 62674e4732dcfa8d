package com.taobao.windmill.service;

import java.util.Map;

/**
 * Returns a whole map of string settings named by key.
 */
public interface ConfigMapService {
  /**
   * 获取配置参数
   *
   * @param key Map名
   */
  public Map<String, String> getConfigMap(final String key);
}
