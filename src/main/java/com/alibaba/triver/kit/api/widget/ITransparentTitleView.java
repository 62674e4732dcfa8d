package com.alibaba.triver.kit.api.widget;

/**
 * 原生透明标题。
 *
 */

public interface ITransparentTitleView {
    /**
     * 获取第二标题
     *
     * @return 第二标题
     */
    String getTransparentTitle();
}
