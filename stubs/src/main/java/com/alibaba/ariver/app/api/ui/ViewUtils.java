package com.alibaba.ariver.app.api.ui;

// Stand-in for the mini-app kernel's ViewUtils: turns a view spec (a size in px, or a LayoutParams constant) into a layout size.
public class ViewUtils {
    public static int specToLayoutParam(int spec) {
        return spec;
    }
}
