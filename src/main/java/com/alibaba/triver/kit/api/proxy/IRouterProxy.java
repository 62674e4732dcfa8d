/*
 * Routes a URL opened from a page, passing one bundle of arguments and one of options. The
 * @DefaultImpl annotation names the fallback implementation class.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;

/**
 * The route center for the TinyApp
 */
@DefaultImpl("com.alibaba.triver.kit.api.proxy.impl.DefaultRouterProxyImpl")
public interface IRouterProxy extends Proxiable {

    void openURL(Context context, Page page, String url, Bundle args, Bundle options);
}
