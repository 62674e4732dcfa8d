/*
 * On each app start, registers WebViewEmbedView under the "web-view" component type with the embed
 * view provider; the initialize and finalize hooks do nothing.
 */
package com.alibaba.triver.embed.webview;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;

import java.io.Serializable;

public class WebViewInitPoint implements AppStartPoint, Serializable {
    @Override
    public void onAppStart(App app) {
        // 注册组件id web-view
        WVEmbedViewProvider.registerEmebedView(WebViewEmbedView.webViewType, WebViewEmbedView.class.getCanonicalName());
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
