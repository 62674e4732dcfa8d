/*
 * Supplies view sizes for a TinyApp. The title bar height is asked of IPageLoadProxy only on the
 * first call and cached after that, and the tab bar height is left to the default provider.
 */
package com.alibaba.triver.content;

import android.app.Activity;

import com.alibaba.ariver.app.ui.DefaultViewSpecProvider;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;

public class TriverViewSpecProvider extends DefaultViewSpecProvider {

    private TinyApp tinyApp;

    /**
     * Null until getTitleBarHeight first runs. From then on, that cached value is returned.
     */
    private Integer titleBarHeight;

    public TriverViewSpecProvider(Activity activity, TinyApp tinyApp) {
        super(activity);
        this.tinyApp = tinyApp;
    }

    @Override
    protected int getTitleBarHeight() {
        if (titleBarHeight == null) {
            titleBarHeight = RVProxy.get(IPageLoadProxy.class).getDefaultTitleBarHeight(getActivity(), tinyApp);
        }
        return titleBarHeight;
    }

    @Override
    protected int getTabBarHeight() {
        return super.getTabBarHeight();
    }
}
