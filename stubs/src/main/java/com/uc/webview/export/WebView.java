package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;
import com.uc.webview.export.extension.UCClient;
import com.uc.webview.export.extension.UCExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stand-in for the UC web core's WebView: as in the UC SDK, a FrameLayout around a core view, which here
// is Android's android.webkit.WebView (so Robolectric's web view records loads and scripts and calls the
// clients). The scripts it is given are kept. A loaded page starts, its document and the images it names are
// asked of the client (shouldInterceptRequest) and read through, and it finishes; embed() lays an
// embed tag of the page through the extension's client. Scroll, over-scroll and touch of the core come back
// through OnScrollChanged, coreOverScrollBy and coreDispatchTouchEvent.
public class WebView extends FrameLayout {
    public static final int CORE_TYPE_SYSTEM = 2;
    public static final int CORE_TYPE_U4 = 3;

    private static final Pattern IMAGE = Pattern.compile("<img[^>]*\\ssrc=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final CoreView mCore;
    private final UCExtension mExtension = new UCExtension();
    private final List<String> mScripts = new CopyOnWriteArrayList<>();
    private WebSettings mSettings;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private boolean mDestroyed;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCore = new CoreView(context);
        addView(mCore, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The type of the core the web views run on: the stand-in core counts as the UC one. */
    public static int getCoreType() {
        return CORE_TYPE_U4;
    }

    /** The uc WebView that holds an Android core view, or null. */
    public static WebView of(android.webkit.WebView core) {
        return core instanceof CoreView ? ((CoreView) core).outer() : null;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public View getCoreView() {
        return mCore;
    }

    public int getCurrentViewCoreType() {
        return CORE_TYPE_U4;
    }

    public UCExtension getUCExtension() {
        return mExtension;
    }

    /**
     * Lays an embed tag of the page (config: its size, id, type and attributes) into the page, as the core does:
     * the extension's client gives the view, which is added to this web view. Null when the client gives none.
     */
    public IEmbedView embed(EmbedViewConfig config) {
        UCClient client = mExtension.getClient();
        EmbedContainer container = new EmbedContainer();
        IEmbedView embed = client != null ? client.getEmbedView(config, container) : null;
        View view = embed != null ? embed.getView() : null;
        if (view != null && view.getParent() == null) {
            addView(view, new LayoutParams(config.mWidth > 0 ? config.mWidth : LayoutParams.WRAP_CONTENT,
                    config.mHeight > 0 ? config.mHeight : LayoutParams.WRAP_CONTENT));
            if (container.mStateListener != null) {
                container.mStateListener.onAttachedToWebView();
            }
        }
        return embed;
    }

    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = new WebSettings(mCore.getSettings());
        }
        return mSettings;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
        mCore.setWebViewClient(client != null ? client : new android.webkit.WebViewClient());
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
        mCore.setWebChromeClient(client);
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    /**
     * Loads url in the core. A page (not a javascript: url) then starts on the main thread, its document and the images
     * it names are asked of the client and read through off it, and it finishes on the main thread.
     */
    public void loadUrl(final String url) {
        mCore.loadUrl(url);
        if (url == null || url.startsWith("javascript:")) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mWebViewClient == null) {
                    return;
                }
                mWebViewClient.onPageStarted(mCore, url, null);
                // the page's document and the images it names are asked of the client off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String html = request(url, true);
                            Matcher image = IMAGE.matcher(html != null ? html : "");
                            while (image.find()) {
                                try {
                                    request(URI.create(url).resolve(image.group(1)).toString(), false);
                                } catch (IllegalArgumentException e) {
                                    // not a url: nothing to load
                                }
                            }
                        } finally {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mDestroyed) {
                                        mWebViewClient.onPageFinished(mCore, url);
                                    }
                                }
                            });
                        }
                    }
                }, "uc-page-load").start();
            }
        });
    }

    /** Asks the client for url's resource (a request carries no fragment) and reads it through; its text, or null when the client gives none. */
    private String request(String page, final boolean mainFrame) {
        final String url = page.indexOf('#') >= 0 ? page.substring(0, page.indexOf('#')) : page;
        android.webkit.WebResourceResponse response = mWebViewClient.shouldInterceptRequest(mCore,
                new android.webkit.WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return Uri.parse(url);
                    }

                    @Override
                    public boolean isForMainFrame() {
                        return mainFrame;
                    }

                    @Override
                    public boolean isRedirect() {
                        return false;
                    }

                    @Override
                    public boolean hasGesture() {
                        return false;
                    }

                    @Override
                    public String getMethod() {
                        return "GET";
                    }

                    @Override
                    public Map<String, String> getRequestHeaders() {
                        return new HashMap<>();
                    }
                });
        if (response == null || response.getData() == null) {
            return null;
        }
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mCore.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (script != null) {
            mScripts.add(script);
        }
        mCore.evaluateJavascript(script, callback);
    }

    /** The scripts given to evaluateJavascript (not run by the stand-in core), in order. */
    public List<String> getScripts() {
        return mScripts;
    }

    public void reload() {
        mCore.reload();
    }

    public void stopLoading() {
        mCore.stopLoading();
    }

    public boolean canGoBack() {
        return mCore.canGoBack();
    }

    public void goBack() {
        mCore.goBack();
    }

    public String getUrl() {
        return mCore.getUrl();
    }

    public String getTitle() {
        return mCore.getTitle();
    }

    public void onResume() {
        mCore.onResume();
    }

    public void onPause() {
        mCore.onPause();
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        mCore.setVerticalScrollbarOverlay(overlay);
    }

    public Bitmap getFavicon() {
        return mCore.getFavicon();
    }

    public void destroy() {
        coreDestroy();
    }

    public boolean isDestroied() {
        return mDestroyed;
    }

    public void coreDestroy() {
        mDestroyed = true;
        removeView(mCore);
        mCore.destroy();
    }

    public boolean coreDispatchTouchEvent(MotionEvent ev) {
        return mCore.superDispatchTouchEvent(ev);
    }

    public boolean coreOverScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return mCore.superOverScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    public void OnScrollChanged(int currScrollX, int currScrollY, int oldScrollX, int oldScrollY) {
    }

    /** The place of an embed view in the page: it tells the state listener that the view is attached. */
    private static class EmbedContainer implements IEmbedViewContainer {
        OnStateChangedListener mStateListener;

        @Override
        public void setOnStateChangedListener(OnStateChangedListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setOnParamChangedListener(OnParamChangedListener listener) {
        }

        @Override
        public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        }
    }

    private class CoreView extends android.webkit.WebView {
        CoreView(Context context) {
            super(context);
        }

        WebView outer() {
            return WebView.this;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return coreDispatchTouchEvent(ev);
        }

        boolean superDispatchTouchEvent(MotionEvent ev) {
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected boolean overScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return coreOverScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);
        }

        boolean superOverScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                  int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return super.overScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            OnScrollChanged(l, t, oldl, oldt);
        }
    }
}
