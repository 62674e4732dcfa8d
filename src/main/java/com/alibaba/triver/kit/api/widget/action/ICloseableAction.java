/*
 * Lets an implementer accept a listener for close clicks.
 */
package com.alibaba.triver.kit.api.widget.action;

import android.view.View;

public interface ICloseableAction {
    void setOnCloseClickListener(View.OnClickListener listener);
}
