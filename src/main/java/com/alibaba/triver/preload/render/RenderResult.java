/*
 * Holds a preloaded render WebView with its creation time, render type and template and page URLs.
 * Readiness is read from, and the template flag is passed to, the WebView while one is held.
 */
package com.alibaba.triver.preload.render;

import com.alibaba.triver.triver_render.render.WMLTRWebView;

public class RenderResult {

    private WMLTRWebView webView;
    private int renderType;
    private long createTime;
    private String templateUrl;
    private String pageUrl;

    public RenderResult(WMLTRWebView webView, long createTime) {
        this.webView = webView;
        this.createTime = createTime;
    }

    public WMLTRWebView getWebView() {
        return webView;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public int getRenderType() {
        return renderType;
    }

    /**
     * 强制销毁预加载的WebView
     */
    public void destroy() {
        // Errors from the WebView's destroy are only printed, and the reference is cleared either
        // way. After that isReady returns false and setTemplateRender has no effect.
        try {
            if (this.webView != null) {
                this.webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.webView = null;
    }

    /**
     * Ready means a WebView is held and it reports that it has finished loading.
     */
    public boolean isReady() {
        if (webView == null) {
            return false;
        }
        return webView.isLoaded();
    }

    public void setTemplateRender(boolean isTemplateRender) {
        // Ignored when no WebView is held, for example after destroy.
        if (webView != null) {
            this.webView.setTemplateRender(isTemplateRender);
        }
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
