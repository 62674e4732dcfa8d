package com.uc.webview.export;

// Stand-in for the UC web core's WebChromeClient: an Android WebChromeClient whose calls from the core view
// come to the uc-typed methods below (console messages keep Android's onConsoleMessage).
public class WebChromeClient extends android.webkit.WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        WebView outer = WebView.of(view);
        if (outer != null) {
            onReceivedTitle(outer, title);
        }
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        WebView outer = WebView.of(view);
        if (outer != null) {
            onProgressChanged(outer, newProgress);
        }
    }
}
