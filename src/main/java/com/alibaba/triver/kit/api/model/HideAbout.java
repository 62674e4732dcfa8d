/*
 * Holds one boolean flag, isHide, which stays false until set.
 */
package com.alibaba.triver.kit.api.model;

public class HideAbout {

    public boolean isHide;
}
