/*
 * Callers load URLs into the view, pause and resume it across the lifecycle, and call release to
 * end it.
 */
package android.taobao.windvane.overlay;

import android.view.View;

/**
 * The web view surface a page render drives: its view, page loading, scripts and lifecycle.
 */
public interface b extends android.taobao.windvane.d.b {

    View getContentView();

    void loadPageUrl(String url);

    boolean isPreloadReady();

    void resumeWebView();

    void pauseWebView();

    void release();
}
