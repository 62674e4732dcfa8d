/*
 * RenderResult subtype that marks a render produced by preloading; it adds no state of its own.
 */
package com.alibaba.triver.preload.render;

import com.alibaba.triver.triver_render.render.WMLTRWebView;

public class PreloadedRenderResult extends RenderResult {

    public PreloadedRenderResult(WMLTRWebView webView, long createTime) {
        super(webView, createTime);
    }
}
