/*
 * Binds the view wrapper base to ImageView; both setAlpha and init have empty bodies, so the init
 * call made by the base constructor does nothing.
 */
package com.taobao.uikit.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewWrapper extends BaseViewWrapper<ImageView> {

    public void setAlpha(float alpha) {

    }

    @Override
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {

    }
}
