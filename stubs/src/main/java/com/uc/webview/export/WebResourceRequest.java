package com.uc.webview.export;

import android.net.Uri;

import java.util.Map;

// Stand-in for the UC web core's WebResourceRequest: a request the page makes, as Android's web view gives it.
public class WebResourceRequest {
    private final android.webkit.WebResourceRequest mRequest;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        mRequest = request;
    }

    public Uri getUrl() {
        return mRequest.getUrl();
    }

    public String getMethod() {
        return mRequest.getMethod();
    }

    public Map<String, String> getRequestHeaders() {
        return mRequest.getRequestHeaders();
    }

    public boolean isForMainFrame() {
        return mRequest.isForMainFrame();
    }
}
