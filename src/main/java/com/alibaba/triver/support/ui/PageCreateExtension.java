/*
 * Picks the render for pages whose original URI is an auth page, and returns null for every other
 * page or when the page or its URI is null.
 */
package com.alibaba.triver.support.ui;

import android.app.Activity;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.page.PageCreateRenderPoint;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.support.ui.auth.settings.AuthRender;
import com.alibaba.triver.support.ui.auth.settings.SubscribeAuthRender;

public class PageCreateExtension implements PageCreateRenderPoint {

    @Override
    public Render createRender(Activity activity, Page page, CreateParams params) {
        if (page != null && page.getOriginalURI() != null && TRiverUtils.isAuthPage(page.getOriginalURI())) {
            // Stays null when the page has no app, and is then passed as null to whichever render
            // is built.
            RVEngine engine = null;
            if (page.getApp() != null) {
                engine = page.getApp().getEngineProxy();
            }
            // Config switch with default true; only the exact string true selects
            // SubscribeAuthRender, and any other value falls back to AuthRender.
            String subscribeSwitch = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "subscribeSwitch", "true");
            if ("true".equals(subscribeSwitch)) {
                return new SubscribeAuthRender(engine, activity, page, params);
            }
            return new AuthRender(engine, activity, page, params);
        }
        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
