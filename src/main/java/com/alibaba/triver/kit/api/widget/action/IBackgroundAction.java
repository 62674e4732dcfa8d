/*
 * Lets an implementer take a title bar background drawable.
 */
package com.alibaba.triver.kit.api.widget.action;

import android.graphics.drawable.Drawable;

public interface IBackgroundAction {
    void setTitleBarBgDrawable(Drawable drawable);
}
