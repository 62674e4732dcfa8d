/*
 * Provides the render web view. Every constructor wraps the context in a MutableContextWrapper,
 * sets the "windmill" biz code and extends the user agent. applyWebSettings installs the settings
 * and a WmlEmbedWebViewClient for the page, and evaluateJs calls it before each load. The class
 * holds render state for callers: app id, load callback, scroll listener, pull-down flag, preload
 * and template flags, and a plugin URL set. It maps TriverWebView calls such as loadUrl2, onPause2
 * and clearCache onto the underlying web view, and waitForUCSupport lets a worker thread block for
 * a bounded time until the UC SDK is usable.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.WorkerThread;
import android.taobao.windvane.b.b;
import android.taobao.windvane.b.g;
import android.taobao.windvane.extra.uc.WVPTRUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.triver_render.utils.ViewCaptureUtils;
import com.uc.webview.export.WebSettings;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WMLTRWebView extends WVPTRUCWebView implements TriverWebView {

    private WmlEmbedWebViewClient webViewClient;

    private Page page;

    public static final String bizCode = "windmill";

    private String appId;

    private String clientId;

    /**
     * The wrapper lets setOuterCtx swap the base context later while the view keeps the same
     * object; _getContext unwraps it.
     */
    public WMLTRWebView(Context context, AttributeSet attrs, int defStyle) {
        super(new MutableContextWrapper(context), attrs, defStyle);
        setBizCode(bizCode);
        appendUserAgent();
    }

    public WMLTRWebView(Context context, AttributeSet attrs) {
        super(new MutableContextWrapper(context), attrs);
        setBizCode(bizCode);
        appendUserAgent();
    }

    public WMLTRWebView(Context context, Page page) {
        super(new MutableContextWrapper(context));
        setBizCode(bizCode);
        this.page = page;
        appendUserAgent();
    }

    public WMLTRWebView(Context ctx) {
        super(new MutableContextWrapper(ctx));
        setBizCode(bizCode);
        appendUserAgent();
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setContext(Context context) {
        setOuterCtx(context);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Each call rebuilds the settings and installs a new client for the current page before the
     * script is loaded as a URL.
     */
    @Override
    public void evaluateJs(String script) {
        applyWebSettings(page);
        loadUrl(script);
    }

    @Override
    public boolean coreDispatchTouchEvent(MotionEvent ev) {
        return super.coreDispatchTouchEvent(ev);
    }

    /**
     * dy below -15 sets pullingDown, any positive dy clears it, and values from -15 to 0 leave it
     * as it is. Example: -20 sets true, then -5 keeps it true, then 3 sets false.
     */
    @Override
    public boolean coreOverScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (dy < -15) {
            pullingDown = true;
        } else if (dy > 0) {
            pullingDown = false;
        }
        return super.coreOverScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void applyWebSettings(Page page) {
        WebSettings settings = getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // Web contents debugging is turned on only when ViewCaptureUtils reports the context as
        // debuggable.
        if (ViewCaptureUtils.isDebuggable(getContext())) {
            setWebContentsDebuggingEnabled(true);
        }
        setVerticalScrollbarOverlay(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        webViewClient = new WmlEmbedWebViewClient(this, page);

        // Without a UC extension the new client is created but not installed.
        if (getUCExtension() != null) {
            getUCExtension().setClient(webViewClient);
        }

    }

    private void appendUserAgent() {
        String ua = RVProxy.get(IEnvProxy.class).getEnvValue("userAgent");
        if (TextUtils.isEmpty(ua)) {
            ua = "";
        }

        if ("AriverApp".equalsIgnoreCase(RVProxy.get(IEnvProxy.class).getAppGroup())) {
            ua += " AriverApp(" + RVProxy.get(IEnvProxy.class).getEnvValue("appName") + "/" + RVProxy.get(IEnvProxy.class).getEnvValue("appVersion") + ")";
        }

        String ariverVersion = "1.0.12.37-bc-10";
        String newUA = getUserAgentString() + " Triver/" + ariverVersion + (!TextUtils.isEmpty(ua) ? " " + ua : "");
        setUserAgentString(newUA);
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The load callback is told before the reload starts.
     */
    @Override
    public void reload() {
        if (loadCallback != null) {
            loadCallback.onLoad();
        }
        super.reload();
    }

    /**
     * Goes straight to the superclass loadUrl, without the applyWebSettings step that evaluateJs
     * performs.
     */
    @Override
    public void loadUrl2(String url) {
        super.loadUrl(url);
    }

    @Override
    public void sendEvent(Object event) {

    }

    /**
     * Hides the view and removes its children before destroying the core.
     */
    @Override
    public void onDestroy() {
        setVisibility(View.GONE);
        removeAllViews();
        coreDestroy();
    }

    @Override
    public Context _getContext() {
        if (getContext() instanceof MutableContextWrapper) {
            return ((MutableContextWrapper) getContext()).getBaseContext();
        }
        return getContext();
    }

    @Override
    public void onPause2() {
        this.onPause();
    }

    @Override
    public void onResume2() {
        this.onResume();
    }

    @Override
    public void clearCache() {
        this.clearCache(true);
    }

    LoadCallback loadCallback = null;

    @Override
    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = callback;
    }

    /**
     * The swap happens only when the UC SDK is supported and the context is the wrapper the
     * constructors set up; otherwise the call does nothing.
     */
    @Override
    public void setOuterCtx(Context context) {
        if (isUCSdkSupported() && getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) getContext()).setBaseContext(context);
        }
    }

    /**
     * Set by attachViewToParent and never reset here; isLoaded reports it. It is volatile so other
     * threads see the write.
     */
    private volatile boolean attached = false;

    @Override
    public boolean isLoaded() {
        return attached;
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
        attached = true;
    }

    private ScrollChangedCallback scrollListener;

    @Override
    public void setScrollListener(ScrollChangedCallback listener) {
        this.scrollListener = listener;
    }

    /**
     * When a listener is set, it receives the change as deltas and the superclass handler is
     * skipped. Example: moving from 0,100 to 0,120 gives onScroll(0, 20).
     */
    @Override
    public void OnScrollChanged(int currScrollX, int currScrollY, int oldScrollX, int oldScrollY) {
        if (scrollListener != null) {
            scrollListener.onScroll(currScrollX - oldScrollX, currScrollY - oldScrollY);
        } else {
            super.OnScrollChanged(currScrollX, currScrollY, oldScrollX, oldScrollY);
        }
    }

    public static boolean isUCSdkSupported(){
        return WVUCWebView.getUCSDKSupport();
    }


    /**
     * Returns at once if the SDK is supported. Otherwise it registers an object whose a() counts
     * down the latch, then re-checks support so the wait is skipped if support turned on before
     * registration. It waits at most TROrangeController.waitUCInitTime() milliseconds. The result
     * is read afresh, so a timeout or an interrupt still returns the current support state.
     */
    @WorkerThread
    public static boolean waitForUCSupport() {
        if (WVUCWebView.getUCSDKSupport()) {
            return true;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        g.a().a(new b() {
            @Override
            protected void a() {
                super.a();
                latch.countDown();
            }
        });
        if (WVUCWebView.getUCSDKSupport()) {
            latch.countDown();
        }
        try {
            latch.await(TROrangeController.waitUCInitTime(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return WVUCWebView.getUCSDKSupport();
    }

    /**
     * This flag and the templateRender and preExeIndexJs flags below are only stored and returned
     * by this class.
     */
    private boolean preload = false;

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    /**
     * Public, and written by coreOverScrollBy.
     */
    public boolean pullingDown;

    /**
     * Held by reference as given, and null until it is set.
     */
    private Set<String> alreadyLoadedPluginUrls = null;

    public void setAlreadyLoadedPluginUrlSet(Set<String> urlList) {
        this.alreadyLoadedPluginUrls = urlList;
    }

    public Set<String> getAlreadyLoadedPluginUrlSet() {
        return this.alreadyLoadedPluginUrls;
    }

    private boolean templateRender = false;

    public boolean isTemplateRender() {
        return templateRender;
    }

    public void setTemplateRender(boolean templateRender) {
        this.templateRender = templateRender;
    }

    private boolean preExeIndexJs = false;

    public void setPreExeIndexJs(boolean preExeIndexJs) {
        this.preExeIndexJs = preExeIndexJs;
    }

    public boolean isPreExeIndexJs() {
        return preExeIndexJs;
    }
}
