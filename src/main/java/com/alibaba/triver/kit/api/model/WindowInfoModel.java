/*
 * Window and navigation-bar settings held as public fields: colors, styles, title and background
 * image as strings, plus display flags and a pull distance.
 */
package com.alibaba.triver.kit.api.model;

public class WindowInfoModel {
    //导航背景色API
    public String titleBarColor;
    public String navigationBarTag;
    //导航栏文字样式
    public String navigationBarTextStyle;
    //导航背景色字段
    public String navigationBarBackgroundBg;
    //默认标题
    public String defaultTitle;
    //导航栏标题区背景
    public String navigationBarTitleBg;
    //背景图
    public String backgroundImageUrl;
    //背景图的拉伸
    public String backgroundImageResize;
    public boolean translucent;
    /**
     * The bar and title default to shown, while the logo flag is a Boolean left null, so an unset
     * value can be told apart from an explicit false.
     */
    public boolean showNavigationBar = true;
    public boolean showNavigationBarTitle = true;
    public Boolean showNavigationBarLogo = null;
    // 使用导航栏展示下拉loading
    public boolean showTitleLoading;

    //是否强制显示导航栏
    public boolean navigationBarForceEnable;
    //触发导航下拉的距离
    public int pullInterceptDistance;
}
