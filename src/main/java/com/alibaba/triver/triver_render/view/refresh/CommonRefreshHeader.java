/*
 * Adds nothing to TriverRefreshHeader; it is a separate type with only the context constructor.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;

/**
 * The header of apps outside the AliApp group, as TriverRefreshHeader shows it.
 */
public class CommonRefreshHeader extends TriverRefreshHeader {
    public CommonRefreshHeader(Context context) {
        super(context);
    }
}
