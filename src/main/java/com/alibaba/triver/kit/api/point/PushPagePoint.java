/*
 * Two host hooks, each given the target url: one keyed by the TinyApp for tab switches, and one
 * keyed by the current Page for jumps to another mini program.
 */
package com.alibaba.triver.kit.api.point;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.triver.kit.api.TinyApp;

/**
 * Lets the host open pages its own way: a tab switch or a jump to another mini program. True means the host did it.
 */
public interface PushPagePoint extends Extension {
    boolean switchTab(TinyApp app, String url);

    boolean navigateToMiniProgram(Page page, String url);
}
