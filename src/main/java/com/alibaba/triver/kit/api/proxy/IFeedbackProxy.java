/*
 * Opens a feedback page for the given page. The @DefaultImpl annotation names the implementation
 * class to fall back to when the host registers none.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;

@DefaultImpl("com.alibaba.triver.kit.api.proxy.impl.DefaultFeedbackProxyImpl")
public interface IFeedbackProxy extends Proxiable {
    /**
     * open feed back page
     *
     * @param context
     * @param page
     */
    void openFeedback(Context context, Page page);
}
