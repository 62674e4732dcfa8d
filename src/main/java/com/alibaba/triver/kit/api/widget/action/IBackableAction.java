/*
 * Lets an implementer accept a listener for back clicks.
 */
package com.alibaba.triver.kit.api.widget.action;

import android.view.View;

public interface IBackableAction {
    void setOnBackClickListener(View.OnClickListener listener);
}
