/*
 * Adds nothing to TriverRefreshHeader; it is a separate type with only the context constructor.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;

/**
 * The header the swipe layout starts with, as TriverRefreshHeader shows it.
 */
public class TriverRefreshHeader2 extends TriverRefreshHeader {
    public TriverRefreshHeader2(Context context) {
        super(context);
    }
}
