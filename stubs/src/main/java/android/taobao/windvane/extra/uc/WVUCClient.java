package android.taobao.windvane.extra.uc;

import com.uc.webview.export.extension.UCClient;

// Stand-in for WindVane's UC extension client: knows the web view it serves.
public class WVUCClient extends UCClient {
    protected android.taobao.windvane.d.b mWebView;

    public WVUCClient(android.taobao.windvane.d.b webView) {
        mWebView = webView;
    }
}
