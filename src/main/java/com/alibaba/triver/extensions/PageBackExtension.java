/*
 * Receives page back events but takes no action on them, nor on initialization or finalization.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;

public class PageBackExtension implements PageBackPoint {
    @Override
    public void onBackPerformed(Page page) {
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
