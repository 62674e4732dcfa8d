/*
 * A plain FrameLayout with only the code constructor; it adds no layout or touch behaviour of its
 * own.
 */
package com.alibaba.triver.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of a page container: the page's render view (or its pull-refresh layout) fills it.
 */
public class TriverPageRootView extends FrameLayout {
    public TriverPageRootView(Context context) {
        super(context);
    }
}
