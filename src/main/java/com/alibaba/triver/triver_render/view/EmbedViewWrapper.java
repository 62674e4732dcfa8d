/*
 * Adapts an engine-side embed view to the WebView kernel's IEmbedView interface, returning the
 * View given at construction and passing snapshot requests on to the engine view's getSnapshot.
 */
package com.alibaba.triver.triver_render.view;

import android.graphics.Bitmap;
import android.view.View;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;

public class EmbedViewWrapper implements IEmbedView {

    private View view;
    private com.alibaba.ariver.engine.api.embedview.IEmbedView embedView;
    private EmbedViewConfig config;

    public EmbedViewWrapper(View view, com.alibaba.ariver.engine.api.embedview.IEmbedView embedView, EmbedViewConfig config) {
        this.view = view;
        this.embedView = embedView;
        this.config = config;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Bitmap getSnapShot() {
        return embedView.getSnapshot();
    }
}
