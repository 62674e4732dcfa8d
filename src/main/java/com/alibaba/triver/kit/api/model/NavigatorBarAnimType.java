package com.alibaba.triver.kit.api.model;

/**
 * Animation types for the navigator bar.
 */
public enum NavigatorBarAnimType {
    ALPHA, //透明度渐变
    TRANS, //平移
    /**
     * NULL is an enum constant, not a null reference; compare it with ==.
     */
    NULL,   //不设置动画，直接显示
    OTHER  //其他动画
}
