/*
 * A call from an Android web view that WebView.of does not map to a uc WebView skips the uc-typed
 * methods in this stub and gets fixed answers instead: false, null, no callback, or a cancelled
 * SSL error.
 */
package com.uc.webview.export;

import android.graphics.Bitmap;
import android.net.http.SslError;

// Stand-in for the UC web core's WebViewClient: an Android WebViewClient whose calls from the core view
// come to the uc-typed methods below.
public class WebViewClient extends android.webkit.WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        WebView outer = WebView.of(view);
        return outer != null ? shouldOverrideUrlLoading(outer, url) : false;
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                    android.webkit.WebResourceRequest request) {
        WebView outer = WebView.of(view);
        return outer != null ? shouldInterceptRequest(outer, new WebResourceRequest(request)) : null;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        WebView outer = WebView.of(view);
        if (outer != null) {
            onPageStarted(outer, url, favicon);
        }
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        WebView outer = WebView.of(view);
        if (outer != null) {
            onPageFinished(outer, url);
        }
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        WebView outer = WebView.of(view);
        if (outer != null) {
            onReceivedError(outer, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
        WebView outer = WebView.of(view);
        if (outer != null) {
            onReceivedSslError(outer, new SslErrorHandler(handler), error);
        } else {
            handler.cancel();
        }
    }
}
