/*
 * A plain View that carries a tab's icon, title and index in package-visible fields, with no
 * drawing or layout logic of its own.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * tabItem 数据结构
 */
public class TriverTabItem extends View {

    Drawable icon;
    CharSequence title;
    int index;

    public TriverTabItem(Context context) {
        this(context, null);
    }

    public TriverTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
