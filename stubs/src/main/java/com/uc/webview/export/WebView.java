package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;
import com.uc.webview.export.extension.UCClient;
import com.uc.webview.export.extension.UCExtension;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.ScriptResult;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebConsole;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Stand-in for the UC web core's WebView: as in the UC SDK, a FrameLayout around a core view, which here
// is Android's android.webkit.WebView (so Robolectric's web view records loads and scripts and calls the
// clients). The pages and their scripts run in HtmlUnit (a served headless browser), on one thread of the
// core: a loaded page starts, its document, scripts and images are asked of the client
// (shouldInterceptRequest; what it does not give is fetched over HTTP when its url is http(s), else not
// found, the client told of the error when it is the page's document), and it finishes; the page's navigation
// to another document is offered to the client's shouldOverrideUrlLoading and loaded when not taken; scripts
// given to evaluateJavascript run in the page and their console messages go to the chrome client. The scripts
// it is given are kept. embed() lays an embed tag into the page: the view that the extension's client gives for
// it is added to this web view. Scroll, over-scroll and touch of the core come back through OnScrollChanged,
// coreOverScrollBy and coreDispatchTouchEvent.
public class WebView extends FrameLayout {
    public static final int CORE_TYPE_SYSTEM = 2;
    public static final int CORE_TYPE_U4 = 3;

    private final CoreView mCore;
    private final ExecutorService mCoreThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "uc-core");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private WebClient mBrowser;
    private HtmlPage mPage;
    private String mLoading;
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
     * Loads url in the core. A page (not a javascript: url) then starts on the main thread, its document and what it
     * names are asked of the client and run on the core's thread, and it finishes on the main thread.
     */
    public void loadUrl(final String url) {
        mCore.loadUrl(url);
        if (url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()), null);
            return;
        }
        final CountDownLatch started = new CountDownLatch(1);
        mCoreThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    started.await();
                    if (mDestroyed || mWebViewClient == null) {
                        return;
                    }
                    mLoading = withoutFragment(url);
                    Page page = browser().getPage(url);
                    mPage = page instanceof HtmlPage ? (HtmlPage) page : null;
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    mPage = null;
                }
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed) {
                            mWebViewClient.onPageFinished(mCore, url);
                        }
                    }
                });
            }
        });
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mWebViewClient != null) {
                    mWebViewClient.onPageStarted(mCore, url, null);
                }
                started.countDown();
            }
        });
    }

    /** The core's browser: what it loads is asked of the client, its console goes to the chrome client. */
    private WebClient browser() {
        if (mBrowser == null) {
            mBrowser = new WebClient(BrowserVersion.CHROME) {
                /** The page's navigation to another document goes to the client first, as Android's core does; one it does not take is loaded. */
                @Override
                public void download(WebWindow window, String target, WebRequest request, boolean checkHash, String attachment, String description) {
                    final String url = request.getUrl().toString();
                    if (window != window.getTopWindow() || withoutFragment(url).equals(mLoading)) {
                        super.download(window, target, request, checkHash, attachment, description);
                        return;
                    }
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mDestroyed && mWebViewClient != null && !mWebViewClient.shouldOverrideUrlLoading(mCore, url)) {
                                loadUrl(url);
                            }
                        }
                    });
                }
            };
            mBrowser.getOptions().setCssEnabled(false);
            mBrowser.getOptions().setDownloadImages(true);
            mBrowser.getOptions().setThrowExceptionOnScriptError(false);
            mBrowser.getOptions().setThrowExceptionOnFailingStatusCode(false);
            mBrowser.setWebConnection(new WebConnection() {
                @Override
                public WebResponse getResponse(WebRequest request) {
                    final String url = withoutFragment(request.getUrl().toString());
                    final boolean mainFrame = url.equals(mLoading);
                    android.webkit.WebResourceResponse response = request(url, mainFrame);
                    if (response == null && url.startsWith("http")) {
                        try {
                            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                            int code = http.getResponseCode();
                            byte[] body = IOUtils.readToByte(code >= 400 ? http.getErrorStream() : http.getInputStream());
                            return new WebResponse(new WebResponseData(body != null ? body : new byte[0], code, http.getResponseMessage(),
                                    Collections.singletonList(new NameValuePair("Content-Type", http.getContentType() != null
                                    ? http.getContentType() : "text/html"))), request, 0);
                        } catch (final IOException e) {
                            // not found, as below; a document that can't be had is the main frame's error to the client
                            if (mainFrame) {
                                mMain.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mDestroyed && mWebViewClient != null) {
                                            mWebViewClient.onReceivedError(mCore, e instanceof UnknownHostException
                                                    ? android.webkit.WebViewClient.ERROR_HOST_LOOKUP : android.webkit.WebViewClient.ERROR_CONNECT,
                                                    String.valueOf(e.getMessage()), url);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    byte[] body = response != null ? IOUtils.readToByte(response.getData()) : null;
                    String type = response != null && response.getMimeType() != null ? response.getMimeType() : "text/html";
                    return new WebResponse(new WebResponseData(body != null ? body : new byte[0], body != null ? 200 : 404,
                            body != null ? "OK" : "Not Found", Collections.singletonList(new NameValuePair("Content-Type",
                            response != null && response.getEncoding() != null ? type + "; charset=" + response.getEncoding() : type))),
                            request, 0);
                }

                @Override
                public void close() {
                }
            });
            mBrowser.getWebConsole().setLogger(new ConsoleLogger());
        }
        return mBrowser;
    }

    /** A request carries no fragment. */
    private static String withoutFragment(String url) {
        return url.indexOf('#') >= 0 ? url.substring(0, url.indexOf('#')) : url;
    }

    /** Asks the client for url's resource; null when it gives none. */
    private android.webkit.WebResourceResponse request(final String url, final boolean mainFrame) {
        WebViewClient client = mWebViewClient;
        return client == null ? null : client.shouldInterceptRequest(mCore,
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
    }

    /** Runs script in the shown page on the core's thread; its result (as JSON, "null" when none) goes to callback on the main thread. */
    private void run(final String script, final ValueCallback<String> callback) {
        mCoreThread.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                if (mPage != null && !mDestroyed) {
                    try {
                        ScriptResult done = mPage.executeJavaScript(script);
                        result = done != null ? done.getJavaScriptResult() : null;
                    } catch (RuntimeException e) {
                        result = null;
                    }
                }
                final String value = result instanceof CharSequence ? org.json.JSONObject.quote(result.toString())
                        : result instanceof Number || result instanceof Boolean ? String.valueOf(result) : "null";
                if (callback != null) {
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReceiveValue(value);
                        }
                    });
                }
            }
        });
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mCore.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (script != null) {
            mScripts.add(script);
        }
        mCore.evaluateJavascript(script, null);
        if (script != null) {
            run(script, callback);
        }
    }

    /** The scripts given to evaluateJavascript, in order. */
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

    public void clearCache(boolean includeDiskFiles) {
        mCore.clearCache(includeDiskFiles);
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
        mCoreThread.execute(new Runnable() {
            @Override
            public void run() {
                if (mBrowser != null) {
                    mBrowser.close();
                }
            }
        });
        mCoreThread.shutdown();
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

    /** The page's console: each message goes to the chrome client on the main thread, as Android's core does. */
    private class ConsoleLogger implements WebConsole.Logger {
        private void print(final Object message, final ConsoleMessage.MessageLevel level) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebChromeClient != null && !mDestroyed) {
                        mWebChromeClient.onConsoleMessage(new ConsoleMessage(String.valueOf(message), getUrl(), 0, level));
                    }
                }
            });
        }

        @Override
        public boolean isTraceEnabled() {
            return false;
        }

        @Override
        public void trace(Object message) {
        }

        @Override
        public boolean isDebugEnabled() {
            return true;
        }

        @Override
        public void debug(Object message) {
            print(message, ConsoleMessage.MessageLevel.DEBUG);
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }

        @Override
        public void info(Object message) {
            print(message, ConsoleMessage.MessageLevel.LOG);
        }

        @Override
        public boolean isWarnEnabled() {
            return true;
        }

        @Override
        public void warn(Object message) {
            print(message, ConsoleMessage.MessageLevel.WARNING);
        }

        @Override
        public boolean isErrorEnabled() {
            return true;
        }

        @Override
        public void error(Object message) {
            print(message, ConsoleMessage.MessageLevel.ERROR);
        }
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
