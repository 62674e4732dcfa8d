package com.taobao.windmill.service;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载服务
 */
public interface ImageService {
  /**
   * 加载图片
   *
   * @param url 图片url
   * @param option 选项
   * @param callback 加载回调
   */
  void load(final String url, final ImageOptions2 option, final ImageCallback callback);

  /**
   * load callback
   */
  interface ImageCallback {
    /**
     * 加载完成回调
     *
     * @param drawable 加载结果
     */
    void onLoaded(Drawable drawable);
  }

  /**
   * 图片选项
   */
  class ImageOptions2 {
    /**
     * Only a width is given; there is no height field.
     */
    public int width;
    public String scaleType;
    public boolean circle;
  }

  /**
   * Loads straight into the view, unlike load, which returns the drawable through a callback.
   */
  void display(final ImageView imageView, final String url, final ImageOptions2 options);
}
