package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.widget.ILoadingView;
import com.alibaba.triver.kit.api.widget.ITitleBar;

/**
 * The default title bar or loading view for H5 pages, which can override by App
 */
@DefaultImpl("com.alibaba.triver.kit.impl.PageLoadProxyImpl")
public interface IPageLoadProxy extends Proxiable {
    /**
     * Get the title bar for the tiny App, can be shared by sub H5 pages
     * @param context
     * @param app
     * @return
     */
    ITitleBar getTitleBar(Context context, TinyApp app);

    /**
     * Height of the default title bar for this app; the unit comes from the implementation.
     */
    int getDefaultTitleBarHeight(Context context, TinyApp app);

    /**
     * Get the loading view for the H5 page
     * @param context
     * @param page
     * @return
     */
    ILoadingView getLoadingView(Context context, Page page);

    /**
     * Get the error view for page error
     * @param context
     * @param page
     * @param errorInfo
     * @return
     */
    View getErrorView(Context context, Page page, ErrorInfo errorInfo);

    /**
     * Returns a title bar, so callers should keep the returned instance rather than assume the
     * argument is updated in place.
     */
    ITitleBar attachPage(ITitleBar titleBar, Page page);
}
