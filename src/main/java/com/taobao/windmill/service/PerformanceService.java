package com.taobao.windmill.service;

import android.content.Context;

/**
 * 性能检测以及render dom过程中，记录各个节点耗时服务
 */
public interface PerformanceService {
  /**
   * 上报启动性能指标
   *
   * @param context
   *   上下文
   * @param pagetime
   *   页面耗时
   * @param bundletime
   *   bundle耗时
   */
  void reportStartup(Context context, long pagetime, long bundletime);
}
