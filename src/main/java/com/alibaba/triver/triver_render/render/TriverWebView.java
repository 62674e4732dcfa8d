/*
 * Declares what the render layer needs from its web view: lifecycle calls, client and
 * scroll-listener hooks, script evaluation, URL loading, back navigation, cache clearing and
 * activity-result forwarding. It also exposes the underlying view, the client and app ids, and
 * load state through isLoaded and a load callback.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.overlay.b;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebViewClient;

public interface TriverWebView extends b {

    void onResume2();

    void onPause2();

    void onDestroy();

    void sendEvent(Object event);

    String getClientId();

    String getAppId();

    void setAppId(String appId);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void setScrollListener(ScrollChangedCallback callback);

    void evaluateJs(String js);

    void loadUrl2(String url);

    interface LoadCallback {
        /**
         * Single-method listener passed to setLoadCallback.
         */
        void onLoad();
    }

    View getView();

    void setOuterCtx(Context ctx);

    void setLoadCallback(LoadCallback loadCallback);

    boolean isLoaded();

    boolean canGoBack();

    void clearCache();

    void goBack();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
