package com.taobao.windmill.service;

import android.view.View;

/**
 * 视图服务
 */
public interface ViewService {
  /**
   * 创建view
   *
   * @param data
   *   view config
   */
  View createView(final Object data);

  /**
   * 创建placeholder view
   *
   * @param data
   *   view config
   */
  View createPlaceholder(final Object data);
}
