/*
 * Adds nothing to TriverRefreshHeader; it is a separate type with only the context constructor.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;

/**
 * The header of tool-frame apps, as TriverRefreshHeader shows it.
 */
public class ToolRefreshHeader extends TriverRefreshHeader {
    public ToolRefreshHeader(Context context) {
        super(context);
    }
}
