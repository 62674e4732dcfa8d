package com.alibaba.triver.kit.api.widget.action;

import android.view.View;

/**
 * 收藏按钮相关方法
 *
 */

public interface IFavorAction {

    /**
     * 展示收藏/取消收藏状态
     *
     * @param isFavor 是否收藏
     */
    void switchFavorStatus(boolean isFavor);

    /**
     * 设置小程序收藏/取消收藏的事件
     *
     * @param onClickListener 收藏的事件
     */
    void setOnClickListener(View.OnClickListener onClickListener);
}
