package com.alibaba.triver.kit.api.widget.action;

import android.graphics.drawable.Drawable;

/**
 * Action showing an icon in the title. Visibility is passed as an int, not a boolean.
 */
public interface IImageTitleAction {
    /**
     * 设置Icon地址
     *
     * @param iconUrl 地址
     */
    void setTitleIcon(String iconUrl);

    /**
     * 设置Icon drawable
     *
     * @param icon drawable
     */
    void setTitleIcon(Drawable icon);

    /**
     * 设置Icon显示隐藏
     *
     * @param v 是否隐藏
     */
    void setTitleIconVisible(int v);
}
