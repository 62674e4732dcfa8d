package com.uc.webview.export.extension;

import com.uc.webview.export.WebView;

// Stand-in for the UC web core's UCClient: the extension client the core asks for embed views and tells of events.
public class UCClient {
    public void onWebViewEvent(WebView webView, int event, Object param) {
    }

    public IEmbedView getEmbedView(EmbedViewConfig config, IEmbedViewContainer container) {
        return null;
    }
}
