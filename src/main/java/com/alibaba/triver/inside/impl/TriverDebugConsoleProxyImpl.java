/*
 * Backs the debug console with platform services. The toggle-button flag is stored as a string in
 * key-value storage under a fixed key. The console is opened as a page of a fixed app id, and the
 * host start token travels in the page's launch bundle. The view height is derived from the screen
 * height, and the button colour is a fixed value.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.console.RVDebugConsoleProxy;
import com.alibaba.ariver.console.a_2;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.DimensionUtil;

/**
 * Triver 调试器代理实现类
 */
public class TriverDebugConsoleProxyImpl implements RVDebugConsoleProxy {

    /**
     * Key under which the visibility flag is written into the storage named by the caller.
     */
    private final static String toggleButtonVisibleKey = "toggle_button_visible";
    private final static String consoleAppId = "68687029";

    @Override
    public void setToggleButtonVisible(String storageName, boolean toggleButtonVisible) {
        RVProxy.get(KVStorageProxy.class).putString(storageName, toggleButtonVisibleKey, String.valueOf(toggleButtonVisible));
    }

    @Override
    public boolean getToggleButtonVisible(String storageName) {
        String visibleStr = RVProxy.get(KVStorageProxy.class).getString(storageName, toggleButtonVisibleKey);
        // parseBoolean gives false for null or any text other than "true", ignoring case, so an
        // unset flag reads as hidden.
        return Boolean.parseBoolean(visibleStr);
    }

    @Override
    public int getDebugConsoleViewHeight(Activity activity) {
        // The multiply runs before the integer divide, so a 1920 px screen gives 1920*2/3 = 1280.
        return DimensionUtil.getScreenHeight(activity) * 2/3;
    }

    @Override
    public void initConsoleView(Activity activity, long startToken, final a_2 listener) {
        Bundle params = new Bundle();
        params.putLong("consoleHostAppStartToken", startToken);
        // consoleAppId selects which app createPage opens, and the bundle carries startToken to
        // it.
        RVMain.createPage(activity, consoleAppId, true, params, null, new com.alibaba.ariver.integration.b(){
            @Override
            public void a(Page page) {
                // The page is wrapped in a PageRenderAdapter and passed on only when both the page
                // and the listener are non-null.
                if (page != null) {
                    PageRenderAdapter pageRenderAdapter = new PageRenderAdapter(page);
                    if (listener != null) {
                        listener.a(pageRenderAdapter);
                    }
                }
            }
        });
    }

    @Override
    public int getConsoleToggleButtonColor(Activity activity) {
        return Color.parseColor("#ff5000");
    }
}
