package com.alibaba.triver.kit.api.widget.action;

import android.graphics.drawable.Drawable;

/**
 * ClassName: IAppLogoAction
 */
public interface IAppLogoAction {

    /**
     * 设置ICON地址
     *
     * @param url 地址
     */
    void setLogo(String url);

    /**
     * 设置ICON drawable
     *
     * @param drawable drawable
     */
    void setLogo(Drawable drawable);

    /**
     * 设置Icon显示隐藏
     *
     * @param hidden 是否隐藏
     */
    void setAppLogoVisible(int hidden);

}
