/*
 * Contract for setting a tag, a subtitle with its color, and a tag click listener.
 */
package com.alibaba.triver.kit.api.widget.action;

import android.view.View;

public interface ITagAction {
    /**
     * 设置tag标签
     */
    void setTag(String err);

    /**
     * 设置subtitle
     */
    void setSubTitle(String subTitleColor, String subTitle);

    /**
     * 设置subtitle的点击事件
     */
    void setOnTagClickListener(View.OnClickListener onClickListener);

}
