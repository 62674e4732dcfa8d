/*
 * Hosts a mini-program page in a web view, wiring it to the engine's bridge, permission check,
 * monitoring and optional pull-to-refresh. The constructor chooses or adopts the web view and may
 * wrap it in a refresh layout. init() installs the chrome and web view clients and injects the
 * bridge script. load() checks the URL, then either loads it or reuses a preloaded index page,
 * rendering a template snapshot and running or re-signalling the index script. onPause, onResume
 * and onDestroy pass lifecycle to the web view and every embed view of the page, and onDestroy
 * drops its page and activity references after a delay.
 */
package com.alibaba.triver.triver_render.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.view.EmbedPageContext;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.ExitCallback;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.engine.api.embedview.EmbedViewProvider;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVExtensionService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.tracedebug.point.TraceDebugPoint;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.preload.tsr.TSRResource;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.render.ITRRender;
import com.alibaba.triver.kit.api.systemInfo.SystemInfoUtil;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.prefetch.mtop.ShopFetchCache;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.triver_render.R;
import com.alibaba.triver.triver_render.monitor.WebViewPerformanceDelegate;
import com.alibaba.triver.triver_render.extension.PagePulldownPoint;
import com.alibaba.triver.triver_render.utils.ViewCaptureUtils;
import com.alibaba.triver.triver_render.view.refresh.RefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.TriverRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.TriverSwipeRefreshLayout;
import com.uc.webview.export.WebSettings;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TriverWebViewRender extends BaseRenderImpl implements ITRRender {

    private static final String LOG_TAG = "WVRenderImpl";

    /**
     * create render flow event
     */
    public static final String CREATE_RENDER_FINISH_EVENT = "CREATE_RENDER_FINISH";
    /**
     * destroy render flow event
     */
    public static final String RENDER_DESTROY_EVENT = "RENDER_DESTROY";

    private static final String PERMISSION_DENY_CODE = "-9002";
    private static final String PERMISSION_DENY_MESSAGE = "page permission deny";
    /**
     * template snapshot js file key
     */
    public static final String TEMPLATE_SNAPSHOT_JS_FILE_KEY = "template_snapshot_js_file";
    /**
     * shop template file key
     */
    public static final String TR_TEMPLATE_FILE_CACHE_KEY = "tr_template_file_cache";

    private TriverWebView webView;
    private RenderBridge renderBridge;
    private Page page;
    private Activity activity;
    private ViewGroup container;
    private int pageId;
    /**
     * Shared by every render in the process; it starts at 1 and the constructor pre-increments, so
     * the first render gets page id 2, the next 3, and so on.
     */
    private static AtomicInteger pageIdSequence = new AtomicInteger(1);
    private Handler handler;
    private CreateParams createParams;

    /**
     * Filled only on the non-system-core path of init(): bridge script, then plugin list, then
     * native-input flag.
     */
    private String injectedScript = null;
    private boolean isSystemCore;
    /**
     * True only when start params set both embedInWeex and enablePullDown; getView() then returns
     * the refresh layout instead of the bare web view.
     */
    private final boolean pullDownEnabled;
    private Context context;

    /**
     * Reads pull-down flags from start params, builds the refresh container, then picks or adopts
     * a web view; init() later replaces the web view client installed here.
     */
    public TriverWebViewRender(RVEngine engine, Activity activity, DataNode node, final CreateParams params,
                               WMLTRWebView webView, @NonNull Handler handler) {
        super(engine, activity, node, params);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start create render");
        this.page = (Page)node;
        this.pageId = pageIdSequence.addAndGet(1);
        this.context = activity.getApplicationContext();

        // Every page except the app with this one id registers a new embed-view provider built
        // from the start params, replacing whatever provider was registered before.
        if (page == null || page.getApp() == null || !"68687029".equals(page.getApp().getAppId())){
            RVProxy.set(EmbedViewProvider.class, new WVEmbedViewProvider(params != null ? params.startParams : null));
        }
        boolean embedInWeex = page.getApp().getStartParams() != null && page.getApp().getStartParams().getBoolean("embedInWeex");
        // Bundle.getBoolean returns false for a missing key, so enablePullDown is true only when
        // start params are absent or explicitly set it; with absent params embedInWeex is false
        // anyway, so pull-down stays off.
        boolean enablePullDown =  page.getApp().getStartParams() != null ? page.getApp().getStartParams().getBoolean("enablePullDown") : true;
        pullDownEnabled =  embedInWeex && enablePullDown;
        this.handler = handler;

        // The back perform reports every back as unhandled (afterProcess(false)), leaving the
        // decision to later handlers; it is skipped entirely when the injector's go-back event is
        // closed.
        if (!JsBridgeInjector.isCloseGoBackEvent()) {
            setBackPerform(new CommonBackPerform(this) {
            
                @Override
                protected void performBack(GoBackCallback callback) {
                    callback.afterProcess(false);
                }
            });
        }

        // 是否开启下拉刷新
        setupPullRefresh(pullDownEnabled);

        // Embedded pages get a fresh web view: the nested-scrolling one when inside the host
        // flagged by embedInWeex, otherwise a plain one sized to the width and height from the
        // create params.
        if(page.getPageContext() instanceof EmbedPageContext) {
            Context context = page.getApp().getAppContext().getContext();
            if(embedInWeex) {
                this.webView = new WVNestedScrollingWebView(activity, page);
            } else {
                this.webView = new WMLTRWebView(activity, page);
                this.webView.getContentView().setLayoutParams(new ViewGroup.LayoutParams(params.containerWidth, params.containerHeight));
            }
            // The page's settings and embed-view client first; the embedded page's own settings below win.
            ((WMLTRWebView) this.webView).applyWebSettings(page);
            WebSettings settings = ((WMLTRWebView) this.webView).getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            // Overview mode is left off for the nested-scrolling view, so its content is not
            // zoomed out to fit.
            if(!embedInWeex) {
                settings.setLoadWithOverviewMode(true);
            }
            ((WMLTRWebView) this.webView).setVerticalScrollBarEnabled(true);
            ((WMLTRWebView) this.webView).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            this.webView.setWebViewClient(new WVUCWebViewClient(context));
        } else {
            // A supplied preloaded web view is reused and rebound to this page and activity
            // instead of creating a new one.
            if (webView != null) {
                webView.setPage(page);
                webView.setOuterCtx(activity);
                this.webView = webView;
            } else {
                this.webView = new WMLTRWebView(activity, page);
            }
            // The page's settings and embed-view client (a preloaded web view had them without its page).
            ((WMLTRWebView) this.webView).applyWebSettings(page);
        }

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "End create render");
        this.activity = activity;
        // The flow log is best effort; any monitor failure is swallowed so creation still
        // completes.
        try {
            RVProxy.get(RVMonitor.class).flowLog(CREATE_RENDER_FINISH_EVENT, "Render create finish", "Render",
                    (page != null && page.getApp() != null ? page.getApp().getAppId() : ""), (page != null ? page.getPageURI() : ""), null);
        } catch (Exception e) {
        }
        // Gives the content view a fixed id so other code can find the web view in the hierarchy.
        this.webView.getContentView().setId(R.id.triver_webview_id);

        if (this.webView instanceof WVUCWebView && page != null && page.getApp() != null) {
            ((WVUCWebView) this.webView).setPerformanceDelegate(new WebViewPerformanceDelegate(page.getApp()));
        }

        try {
            ExtensionManager extensionManager = RVProxy.get(RVExtensionService.class).getExtensionManager();
            if (extensionManager != null && page != null) {
                extensionManager.registerExtensionByPoint(page.getApp(), TraceDebugPoint.class,
                        ExtensionPoint.as(TraceDebugPoint.class).create());
            }
        } catch (Throwable t) {
            RVLogger.d(LOG_TAG, t.getMessage());
        }

        // container is non-null only when setupPullRefresh(true) ran, so the web view fills the
        // refresh layout only in the pull-down case.
        if(pullDownEnabled && container != null) {
            container.addView(this.webView.getContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Configures pull-to-refresh only, with load-more and second floor off; 30 and 350 are passed
     * to the layout as the pull distance and refresh trigger distance.
     */
    private void setupPullRefresh(boolean enabled) {
        if(enabled) {
            container = new TriverSwipeRefreshLayout(context);
            ((TriverSwipeRefreshLayout) container).setPullRefreshEnabled(true);
            ((TriverSwipeRefreshLayout) container).setLoadMoreEnabled(false);
            ((TriverSwipeRefreshLayout) container).setSecondFloorEnabled(false);
            ((TriverSwipeRefreshLayout) container).setPullRefreshDistance(30);
            ((TriverSwipeRefreshLayout) container).setDistanceToRefresh(350);
            ((TriverSwipeRefreshLayout) container).setHeaderView(new TriverRefreshHeader(context));
            ((TriverSwipeRefreshLayout) container).setOnPullRefreshListener(new TriverSwipeRefreshLayout.OnPullRefreshListener() {

                @Override
                public void onRefresh() {
                }

                // Each reported pull distance goes to the app's page-pulldown extension point;
                // onRefresh and state changes do nothing.
                @Override
                public void onPullDistance(int distance) {
                    RVLogger.d(LOG_TAG, "onPullDistance: " + distance);
                    if(page != null && page.getApp() != null) {
                        ((PagePulldownPoint) ExtensionPoint.as(PagePulldownPoint.class)
                                .node(page.getApp())
                                .create())
                                .onReachPullRefreshDistance(page.getApp(), distance);
                    }
                }

                @Override
                public void onRefreshStateChanged(RefreshHeader.RefreshState oldState, RefreshHeader.RefreshState newState) {
                }
            });
        }
    }

    @Override
    public void init() {
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start init render");
        renderBridge = new TriverRenderBridge(page, this);
        webView.setWebChromeClient(new TriverWebChromeClient(page, getEngine().getBridge(), renderBridge, handler));
        if (TRiverUrlUtils.isShop(page.getApp())) {
            webView.setWebViewClient(new ShopWebViewClient(context, page, this));
        } else{
            
            webView.setWebViewClient(new RenderWebViewClient(context, page, this));
        }
        ((WMLTRWebView) webView).setAttachBottomListener(new android.taobao.windvane.d.a() {
            @Override
            public void a() {
                JSONObject param = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("tbViewScrollToLower", true);
                param.put("data", data);
                EngineUtils.sendToRender(TriverWebViewRender.this, "tbViewScrollToLower", param, null);
            }
        });
        Map<String, String> configs = new HashMap<>();
        // The page's start params are serialized to JSON and handed to the bridge builder under
        // the startupParams key.
        configs.put("startupParams", BundleUtils.toJSONObject(page.getStartParams()).toString());

        StringBuilder script = new StringBuilder();
        // A web view using the new bridge only needs the second part of the bridge script; others
        // get the full render bridge script.
        if (webView instanceof WMLTRWebView && ((WMLTRWebView) webView).usesNewBridge()) {
            script.append(JsBridgeInjector.buildBridgePart2Script(configs, page, page.getRender().getRenderId()));
        } else {
            script.append(JsBridgeInjector.buildRenderBridgeScript(configs, page, page.getRender().getRenderId()));
        }
        String bridgeJS = script.toString();
        RVLogger.d(LOG_TAG, "onPageFinished, inject bridge: " + bridgeJS);

        // Core type 2 counts as the system core; only other cores get the script injected below.
        isSystemCore = ((WVUCWebView) webView).getCurrentViewCoreType() == 2;
        if (!isSystemCore) {
            RVLogger.e(LOG_TAG, "Using uc core, inject");
            String pluginsCode = "";
            boolean hasPlugin = false;
            // Example: plugins with ids p1 and p2 give window.__appxPlugins =
            // ['__plugins__/p1/index.js','__plugins__/p2/index.js',] and the trailing comma is
            // kept; with no plugins the prefix is dropped.
            pluginsCode += "window.__appxPlugins = [";
            AppModel appModel = page.getApp().getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null
                    && appModel.getAppInfoModel().getPlugins() != null
                    && appModel.getAppInfoModel().getPlugins().size() > 0) {
                List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
                hasPlugin = true;
                String tempJS = "";
                for (int i = 0; i < plugins.size(); i++) {
                    tempJS += "'__plugins__/" + plugins.get(i).getAppId() + "/index.js',";
                }
                pluginsCode = pluginsCode + tempJS + "]";
                RVLogger.d(LOG_TAG, "plugin inject code in webview: " + pluginsCode);
            }
            String nativeInputJs = "";
            if (TROrangeController.useNativeInput(page.getApp())) {
                // The leading semicolon ends the previous statement, since the plugin array is
                // appended without one.
                nativeInputJs = ";window.ENABLEINPAGEINPUT = true;";
            }
            injectedScript = bridgeJS + (hasPlugin ? pluginsCode : "") + nativeInputJs;

            // New-bridge web views run the script at once; others queue it with injectJsEarly.
            if (((WMLTRWebView) webView).usesNewBridge()) {
                webView.evaluateJavascript(injectedScript);
            } else {
                ((WMLTRWebView) webView).injectJsEarly(injectedScript);
            }
        } else {
            //系统core暂时不支持
            RVProxy.get(RVMonitor.class).error(page, "RV_WEBVIEW_ERROR", "H5UCFailUseSysWebview", "Webview Error", new HashMap<String, String>(), new HashMap<String, String>());
        }

        RVLogger.d("RVPerformanceTracker",
                String.format("Track[Stage] %s, [timeStamp] %d", "renderInitFinish", SystemClock.elapsedRealtime()));
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "End init render");
    }

    @Override
    public View getView() {
        if(pullDownEnabled) {
            return container;
        }
        return webView.getContentView();
    }

    @Override
    public String getAppId() {
        // Any failure reading the app id, such as a missing app, gives an empty string.
        try {
            return page.getApp().getAppId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void goBack(GoBackCallback callback) {
        if(page != null && page.getPageContext() != null) {
            if (TextUtils.isEmpty(page.getApp().getAppId())) {
                return;
            }
            try {
                // The remote config defaults to "true"; only the exact string "false" stops back
                // handling, and a lookup failure is logged and ignored.
                String backFromH5CanGoBack = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "triver_webview_back_open", "true");
                if ("false".equals(backFromH5CanGoBack)) {
                    return;
                }
            } catch (Throwable t) {
                RVLogger.d(LOG_TAG, t.getMessage());
            }
            PageContext pageContext = page.getPageContext();
            if (pageContext.getEmbedViewManager() != null && pageContext.getEmbedViewManager().findAllEmbedView() != null) {
                for (IEmbedView embedView : pageContext.getEmbedViewManager().findAllEmbedView()) {
                    if ("webview".equals(embedView.getType())) {
                        // Zero sizes and null arguments are passed only to get the existing view
                        // instance for the type check.
                        View view = embedView.getView(0, 0, "", null, null);
                        if (view instanceof WMLTRWebView) {
                            if (((WMLTRWebView) view).canGoBack()) {
                                ((WMLTRWebView) view).goBack();
                                callback.afterProcess(true);
                                return;
                            }
                        }
                    }
                }
            }
        }
        super.goBack(callback);
    }

    @Override
    public void runExit(ExitCallback callback) {
        super.runExit(callback);
    }

    @Override
    public void load(LoadParams params) {
        super.load(params);
        JSONObject logData = new JSONObject();
        logData.put("url", params.url);
        // 发起加载入口网页请求
        TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML", TRiverUtils.getSessionId(getStartParams()), page, logData);

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start render load url");

        // With no authentication proxy registered, the result is DENY, so the error page loads.
        ApiPermissionCheckResult permissionCheckResult = RVProxy.get(AuthenticationProxy.class) != null ? RVProxy.get(AuthenticationProxy.class).interceptUrlForTiny(params.url, getAppId(), page, false) : ApiPermissionCheckResult.DENY;//加载资源鉴权
        if (permissionCheckResult != null && permissionCheckResult.isSuccess()) {
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
            // The loadMainHtml point is added only once per launch monitor, even if load runs
            // again.
            if (launchMonitorData != null && !launchMonitorData.containsKey("loadMainHtml")) {
                launchMonitorData.addPoint("loadMainHtml");
            }
            // A preloaded index.html on the new bridge is not reloaded: the page bridge is
            // injected, the URL fragment is synced, then the snapshot and index script run, right
            // away or 50 ms later on the main thread if preload is not ready yet.
            if (params.url.contains("index.html") && ((WMLTRWebView) webView).usesNewBridge()) {
                // preload page
                ((WMLTRWebView) webView).injectPageBridge(page);
                syncUrlFragment(params);
                logData.put("isPreload", "true");
                // 预加载 主文档资源下载完毕
                TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML_FINISHED", TRiverUtils.getSessionId(page), page, logData);
                if(webView.isPreloadReady()) {
                    renderTemplateSnapshot();
                    injectIndexScript();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            renderTemplateSnapshot();
                            injectIndexScript();
                        }
                    }, 50);
                }
            } else {
                webView.loadPageUrl(params.url);
            }
        } else {
            // 加载页面权限检测失败
            TriverRemoteLog.logErrorWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML_PERMISSION_FAIL", TRiverUtils.getSessionId(getStartParams()), page, PERMISSION_DENY_CODE, PERMISSION_DENY_MESSAGE, logData);
            webView.loadPageUrl("https://pages.example/app/xaas/miniapp-webview-error/pages/index");
        }

        if(createParams != null && createParams.startParams != null && createParams.startParams.containsKey("backgroundColor")) {
            ((WMLTRWebView)webView).getCoreView().setBackgroundColor(0xFF000000 | Integer.valueOf((String)createParams.startParams.get("backgroundColor")));
        }
    }

    @Override
    public synchronized String getUserAgent() {
        if (webView != null && webView instanceof WMLTRWebView) {
            return webView.getUserAgentString() + " " + EngineUtils.getUserAgentSuffix();
        } else{
            
            return super.getUserAgent();
        }
    }

    @Override
    public void showErrorView(View view) {
    }

    @Override
    public String getRenderId() {
        // The numeric page id as a decimal string, for example "2" for the first render created.
        return this.pageId + "";
    }


    @Override
    public void onDestroy() {
        cleanup();
        TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", RENDER_DESTROY_EVENT, TRiverUtils.getSessionId(getStartParams()), page, null);
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (page != null && page.getPageContext() != null) {
                        PageContext pageContext = page.getPageContext();
                        if (pageContext.getEmbedViewManager() != null) {
                            List<IEmbedView> embedViews = pageContext.getEmbedViewManager().findAllEmbedView();
                            if (embedViews != null) {
                                for (IEmbedView view : embedViews) {
                                    // Embed views are destroyed before the web view is released.
                                    view.onDestroy();
                                }
                            }
                        }
                    }
                    webView.release();
                    RVProxy.get(RVMonitor.class).flowLog(RENDER_DESTROY_EVENT, "Render destroy finish", "Render",
                            (page != null && page.getApp() != null ? page.getApp().getAppId() : ""),
                            (page != null ? page.getPageURI() : ""), null);
                    activity = null;
                    page = null;
                } catch (Exception e) {
                }
            }
        }, 500);

    }

    @Override
    public void onResume() {
        if (webView != null) {
            try {
                webView.resumeWebView();
                if (page != null && page.getPageContext() != null) {
                    PageContext pageContext = page.getPageContext();
                    if (pageContext.getEmbedViewManager() != null) {
                        List<IEmbedView> embedViews = pageContext.getEmbedViewManager().findAllEmbedView();
                        if (embedViews != null) {
                            for (IEmbedView view : embedViews) {
                                view.onWebViewResume();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "onResume exception:", e);
            }
        }
    }

    @Override
    public void onPause() {
        cleanup();
        if (webView != null) {
            try {
                webView.pauseWebView();
                if (page != null && page.getPageContext() != null) {
                    PageContext pageContext = page.getPageContext();
                    if (pageContext.getEmbedViewManager() != null) {
                        List<IEmbedView> embedViews = pageContext.getEmbedViewManager().findAllEmbedView();
                        if (embedViews != null) {
                            for (IEmbedView view : embedViews) {
                                view.onWebViewPause();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "onPause exception:", e);
            }
        }
    }

    private void cleanup() {
    }

    @Override
    public void setScrollChangedCallback(final ScrollChangedCallback callback) {
        if (webView.getContentView() != null && webView.getContentView() instanceof TriverWebView) {
            ((TriverWebView) webView.getContentView()).setScrollListener(callback);
        } else {
            // The check is strictly above M, so on M and below no scroll callback is installed for
            // other views.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                webView.getContentView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        callback.onScroll(scrollX - oldScrollX, scrollY - oldScrollY);
                    }
                });
            }
        }
    }

    @Override
    public int getScrollY() {
        return webView.getContentView().getScrollY();
    }

    @Override
    public Bundle getStartParams() {
        if (page != null) {
            return page.getStartParams();
        }
        return null;
    }

    @Nullable
    @Override
    public Bitmap getCapture(int type) {
        // Returns null for any other type or on exception, which is only logged.
        try {
            // 2: capture the whole activity, 0: capture the web view only
            if (type == 2) {
                return ViewCaptureUtils.getActivityDrawingCache(page.getPageContext().getActivity());
            } else if (type == 0) {
                return ViewCaptureUtils.getViewBitmap(webView.getContentView());
            } else {
                RVLogger.e(LOG_TAG, "unknown type");
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "getCapture exception:", e);
        }
        return null;
    }

    @Override
    public RenderBridge getRenderBridge() {
        return renderBridge;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public void evaluateJavascript(String js) {
        if (webView != null) {
            webView.evaluateJavascript(js);
        }
    }

    /**
     * Compares the fragment of the requested URL with that of the web view's current URL and, if
     * they differ, sets location.hash through JavaScript so the preloaded page routes without a
     * reload.
     */
    private void syncUrlFragment(LoadParams params) {
        try {
            URL url = new URL(params.url);
            URI uri = url.toURI();
            String refPath = uri.getRawFragment();
            String webUrl = webView.getUrl();
            url = new URL(webUrl);
            String refPathTemp = url.toURI().getFragment();
            if (TextUtils.equals(refPathTemp, refPath)) {
                return;
            } else{
                
                // JSON encoding gives a quoted, escaped JavaScript string literal for the hash.
                String js = "window.location.hash = " + JSON.toJSONString(String.valueOf(refPath)) + ";";
                webView.evaluateJavascript(js);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the preloaded page is reused; if index.js is not marked as run, a script element
     * is appended to load it.
     */
    private void injectIndexScript() {
        // index.js already ran in the preloaded page: only fire the bridge ready event again
        if (webView instanceof WMLTRWebView && ((WMLTRWebView) webView).hasIndexScriptRun()) {
            dispatchBridgeReady();
            return;
        }
        String newScript = "var newscript = document.createElement(\"script\");\n"
            + "newscript.src=\"https://static.example/index.js\";\n"
            + "document.body.appendChild(newscript);\n";
        webView.evaluateJavascript(newScript);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "start request index Js code");
    }

    private void dispatchBridgeReady() {
        String script = getBridgeReadyScript();
        webView.evaluateJavascript(script);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "index js already exe, request aliPayReady");
    }

    /**
     * Builds a plain "Events" event named AlipayJSBridgeReady with bubbles and cancelable both
     * false (!1) and dispatches it on the document.
     */
    private String getBridgeReadyScript() {
        final String script = "\n"
            + "(function() {\n"
            + "    console.log(\"load AlipayJSBridge dispatchEvent AlipayJSBridgeReady start\")\n"
            + "\tvar l = document.createEvent('Events');\n"
            + "\tl.initEvent('AlipayJSBridgeReady', !1, !1);\n"
            + "\tdocument.dispatchEvent(l);\n"
            + "\tconsole.log(\"load AlipayJSBridge dispatchEvent AlipayJSBridgeReady end\")\n"
            + "})()";
        return script;
    }

    /**
     * Runs only when both switches allow it; fetchTsrData blocks the calling thread for up to its
     * retry window, and a missing snapshot or system info skips rendering.
     */
    private void renderTemplateSnapshot() {
        if (page != null && TBShopOrangeController.enableNSR(page.getApp())
                && TBShopOrangeController.enableTemplateJs()) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Render Template Snapshot");
            String data = fetchTsrData(page);
            String systemInfo = SystemInfoUtil.getSystemInfoInner(page);

            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(systemInfo)) {
                return;
            }

            try {
                JSONObject logData = new JSONObject();
                logData.put("templateSnapshotData", data);
                logData.put("systemInfoData", systemInfo);
                TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "RENDER_TEMPLATE_SNAPSHOT",
                        TRiverUtils.getSessionId(page), page, logData);
                if (page != null && page.getApp() != null && page.getApp().getAppContext() != null
                        && page.getApp().getAppContext().getSplashView() != null) {
                    // The splash view is closed once the snapshot is drawn.
                    page.getApp().getAppContext().getSplashView().exit(null);//template快照展示在webview上后，去掉applaunch logo
                }
                // The page function is called only if it exists, so a page without it ignores the
                // script; both values are passed as JSON string literals.
                String script = ";(typeof window.renderTemplateSnapshot === 'function') && window.renderTemplateSnapshot({data:"
                    + JSON.toJSONString(data) + ",systemInfo:" + JSON.toJSONString(systemInfo) + "});";
                webView.evaluateJavascript(script);
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Render TemplateSnapshot execute");
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                if (subMonitorData != null) {
                    subMonitorData.addPoint("templateSnapshotRenderHit");
                }
                LaunchMonitorData pageMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                if (pageMonitorData != null) {
                    pageMonitorData.addPoint("templateSnapshotRenderHit");
                }
            } catch (Throwable t) {
                RVLogger.e(LOG_TAG, t);
            }

        }
    }

    /**
     * fetch tsr data
     */
    public static String fetchTsrData(final Page page) {
        // Polls every 50 ms for snapshot data, from the shop fetch cache for shop apps and from
        // the preload scheduler otherwise, and waits on a latch for up to retryCount × 50 ms.
        // Example: retryCount 4 gives polls at 0, 50, 100, 150 and 200 ms, with the fifth poll
        // (attempt 4) always publishing whatever it found, and a 200 ms wait; with retryCount 0
        // the wait does not block.
        Timer timer = new Timer();
        final ResultHolder holder = new ResultHolder();
        final int retryCount = TBShopOrangeController.getTemplateShopFetchRetryCount();
        final CountDownLatch latch = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            int attempt = 0;
            @Override
            public void run() {
                try {
                    Log.d("getTSRData", "do get");
                    if (TRiverUrlUtils.isShop(page.getApp())) {

                        String data = ShopFetchCache.getInstance().getMtopData(page != null ? page.getApp().getStartParams().getString("ori_url") : null);
                        // Data is published on the first non-empty result or on the last attempt,
                        // which may publish an empty value; the latch then releases the waiter and
                        // the timer stops.
                        if (attempt == retryCount || !TextUtils.isEmpty(data)) {
                            holder.result = data;
                            latch.countDown();
                            timer.cancel();
                        }
                    } else{
                        
                        try {
                            // Once a result is stored, later polls skip the scheduler.
                            if (TextUtils.isEmpty(holder.result)) {
                                long startToken = -1;
                                if (page != null && page.getApp() != null) {

                                    // The start token selects this launch's preload result; -1 is
                                    // used when the app is missing.
                                    startToken = page.getApp().getStartToken();
                                }
                                TSRResource preloadResult = PreloadScheduler.getInstance().<TSRResource>getAndRemoveReadyResult(startToken, TSRResource.class);
                                if (attempt == retryCount || preloadResult != null) {
                                    holder.result = preloadResult != null ? preloadResult.getTsrData() : null;
                                    latch.countDown();
                                    timer.cancel();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    attempt++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        },
            0,
            50);
        try {
            latch.await(retryCount * 50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Returns null when nothing arrived before the wait ended.
        return holder.result;
    }

    /**
     * Mutable box so the timer task can hand its result back to the waiting thread.
     */
    private static class ResultHolder {
        public String result;
    }

}
