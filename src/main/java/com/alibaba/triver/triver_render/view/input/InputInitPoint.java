/*
 * Registers InputEmbedView under the "input" type with WVEmbedViewProvider by its canonical class
 * name on each app start; the initialize and finalize hooks do nothing.
 */
package com.alibaba.triver.triver_render.view.input;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;

import java.io.Serializable;

public class InputInitPoint implements AppStartPoint, Serializable {
    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public void onAppStart(App app) {
        WVEmbedViewProvider.registerEmebedView("input", InputEmbedView.class.getCanonicalName());
    }
}
