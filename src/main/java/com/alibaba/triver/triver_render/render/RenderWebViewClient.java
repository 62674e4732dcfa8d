/*
 * Serves a mini-app page's web resources from the app's packages instead of the network, and
 * reports page-load milestones and errors. shouldInterceptRequest is the main path: it builds a
 * response from one of these sources, in order: a stub for already-run plugins, a patched
 * framework script, a template-snapshot script or page, the generic resource loader, or a local
 * file. Only if none of these gives a resource does it defer to the superclass. Several branches
 * switch on isWebViewReady, which reflects whether the render's view is a preloaded WMLTRWebView.
 * Patched resources are marked with a header so repeated requests never append the same script
 * twice.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.ui.loading.SplashUtils;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.content.OfflineResource;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.snapshot.RVSnapshotUtils;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.systemInfo.SystemInfoUtil;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.open.container.OpenEmbedPageContext;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * WindVane UC webview client that intercepts resource requests of mini-app pages.
 */
class RenderWebViewClient extends WVUCWebViewClient {

    /**
     * Log tag passed to every RVLogger call in this class.
     */
    private static final String TAG = "WVWebViewClient";
    /**
     * Event name given to RVMonitor.flowLog each time a request is answered, whether by an
     * intercepted resource or by the superclass.
     */
    public static final String REQUEST_FINISH_EVENT = "REQUEST_FINISH";
    /**
     * Header key set on the index.js resource once the bridge-ready script has been appended; its
     * presence stops a second append.
     */
    public static final String JS_BRIDGE_READY_INJECT_KEY = "alipayJsBridgeReadyJsInject";
    /**
     * Compared with the request URL using exact equality, so a query string or fragment keeps the
     * bridge-ready append from running.
     */
    public static final String INDEX_JS_URL = "https://hybrid.miniapp.taobao.com/index.js";
    /**
     * Fixed error code and name reported for every SSL error, whatever the actual SslError type.
     */
    private static final String SSL_ERROR_CODE = "-9003";
    private static final String SSL_ERROR_NAME = "SSL_ERROR";

    /**
     * Supplies the app, start params and monitor data used by every callback; several branches
     * null-check it, but some paths dereference it directly.
     */
    private Page page;
    /**
     * Its view decides the preload state (isWebViewReady) and the set of already-loaded plugins,
     * and its back-perform status is set to finished in onPageFinished.
     */
    private Render render;

    public RenderWebViewClient(Context context, Page page, Render render) {
        super(context);
        this.page = page;
        this.render = render;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returns to the superclass when parsing yields no Uri.
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        String scheme = uri.getScheme();
        // Any scheme other than http or https is tried as an intent URI first; returning true
        // means the WebView does not load it.
        if (!"https".equals(scheme) && !"http".equals(scheme)) {
            try {
                //normal will handle intent
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Clearing the component and selector means the intent can only resolve through
                // browsable intent filters, not through an explicit target named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                // With no context, or if parsing or starting the activity throws, control falls
                // through to the permission check below instead of returning.
                if (webView.getContext() != null) {
                    webView.getContext().startActivity(intent);
                    return true;
                }
            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
        ApiPermissionCheckResult checkResult = null;
        // Without an AuthenticationProxy or an app, the URL is treated as denied, which blocks
        // navigation.
        if (RVProxy.get(AuthenticationProxy.class) != null && page.getApp() != null) {
            checkResult = RVProxy.get(AuthenticationProxy.class)
                    .interceptUrlForTiny(url, page.getApp() != null ? page.getApp().getAppId() : "", page, false);
        } else {
            checkResult = ApiPermissionCheckResult.DENY;
        }
        // Only a successful permission result lets the superclass handle the URL; a null or failed
        // result swallows the navigation by returning true.
        if (checkResult != null && checkResult.isSuccess()) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        return true;
    }

    /**
     * intercept resource request
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (page != null && page.getApp() != null) {
            // Action 1 counts a resource request; onReceivedError dispatches action 2 for
            // failures.
            RVCountDispatcher.ResourceEvent event = new RVCountDispatcher.ResourceEvent();
            event.action = 1;
            RVProxy.get(RVCountDispatcher.class).dispatch(event);
        }

        // With no request URL the string stays empty, so the contains checks below fail and the
        // request goes to the generic loader with an empty URL.
        String url = "";
        if (request.getUrl() != null) {
            url = request.getUrl().toString();
        }

        // 以下资源在 isWebViewReady() 时不拦截，交给 WebView 处理
        if (!TextUtils.isEmpty(url) && url.contains("af-appx.min.css") && isWebViewReady()) {
            return null;
        }

        if (!TextUtils.isEmpty(url) && url.contains("af-appx.min.js") && isWebViewReady()) {
            return null;
        }

        if (!TextUtils.isEmpty(url) && url.contains("templateSnapshot.js") && isWebViewReady()) {
            return null;
        }

        // A plugin URL already recorded by the preloaded view gets a comment-only script, so the
        // plugin code does not run a second time.
        if (isPluginAlreadyLoaded(url) && isWebViewReady()) {
            String scriptText = "//This plugin resource has already execute.\n";
            ByteArrayInputStream inputStream = new ByteArrayInputStream(scriptText.getBytes());
            // Every intercepted response carries a wildcard CORS header and no-cache, the same as
            // the generic response at the end.
            WebResourceResponse response = new WebResourceResponse("application/javascript", "utf-8", inputStream);

            Map<String, String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Cache-Control", "no-cache");
            response.setResponseHeaders(headers);
            return response;
        }
        Resource resource = null;

        /**
         * 店铺：支持 Axml 组件更新
         */
        if (page != null && page.getApp() != null && TRiverUrlUtils.isShop(page.getApp()) && url.startsWith("https://appx/af-appx.min.js")) {
            /**
             * 自定义组件JS
             */
            byte[] customerComponentJs = getComponentJsBytes();

            /**
             * 通过基础库离线包获取原始af-appx.min.js
             */
            ResourceQuery resourceQuery = ResourceQuery.asUrl("https://appx/af-appx.min.js");
            // The framework script is fetched from the shared global package pool, so the bytes
            // set below change the pooled resource that later requests receive.
            GlobalPackagePool globalPackagePool = GlobalPackagePool.getInstance();
            // 获取 af-appx.min.js
            Resource afAppxMinJs = globalPackagePool.get(resourceQuery);

            if (afAppxMinJs != null && afAppxMinJs.getBytes().length > 0) {
                // The componentJS header marks a pooled resource that already has component code
                // appended; without this check every request would append it again.
                if (afAppxMinJs.getHeaders() == null || !afAppxMinJs.getHeaders().containsKey("componentJS")) {
                    /**
                     * 在原始 af-appx.min.js 后追加自定义组件JS
                     */
                    byte[] dstBytes = concatBytes(afAppxMinJs.getBytes(), customerComponentJs);
                    if (dstBytes != null && dstBytes.length > 0) {
                        afAppxMinJs.setBytes(dstBytes);
                        afAppxMinJs.addHeader("componentJS", "true");
                        resource = afAppxMinJs;
                    }
                }
            }
        }
        try {
            //模板快照 js：读取后拼接快照数据与系统信息直接返回
            if (!TextUtils.isEmpty(url) && url.contains("hybrid.miniapp.taobao.com/templateSnapshot.js") && !isWebViewReady()) {
                // A null return here skips all later branches and lets the WebView fetch the
                // template itself.
                if (!TBShopOrangeController.enableTemplateJs()) {
                    return null;
                }

                //默认template.js
                resource = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class).node(page).create()).load(ResourceLoadContext.newBuilder().originUrl(url).build());

                //tsr data
                String tsrData = TriverWebViewRender.fetchTsrData(page);

                //system info
                String systemInfoData = SystemInfoUtil.getSystemInfoInner(page);
                // All three parts are required; the splash is dismissed only when the snapshot
                // script is actually built.
                if (null != resource && !TextUtils.isEmpty(tsrData) && !TextUtils.isEmpty(systemInfoData)) {
                    if (null != page && null != page.getApp() && null != page.getApp().getAppContext() && null != page.getApp().getAppContext().getSplashView()) {
                        page.getApp().getAppContext().getSplashView().exit(null);
                    }
                    // The appended call runs only if the template defined
                    // window.renderTemplateSnapshot, so a template without that function loads
                    // without error.
                    String ss = ";(typeof window.renderTemplateSnapshot === 'function') && window.renderTemplateSnapshot({data:'" + tsrData + "',systemInfo:'" + systemInfoData + "'});";
                    String realTemplateText = IOUtils.read(resource.getStream());

                    if (!TextUtils.isEmpty(realTemplateText)) {
                        JSONObject logParams = new JSONObject();
                        logParams.put("templateSnapshotData", tsrData);
                        logParams.put("systemInfoData", systemInfoData);
                        TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "RENDER_TEMPLATE_SNAPSHOT", TRiverUtils.getSessionId(page), page, logParams);
                    }

                    String scriptText = realTemplateText + ss;
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(scriptText.getBytes());
                    WebResourceResponse response = new WebResourceResponse("application/javascript", "utf-8", inputStream);

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Access-Control-Allow-Origin", "*");
                    headers.put("Cache-Control", "no-cache");
                    response.setResponseHeaders(headers);

                    // The hit is recorded on both the sub-launch and the page-level monitor data,
                    // whichever exist.
                    LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (null != launchMonitorData) {
                        launchMonitorData.addPoint("templateSnapshotRenderHit");
                    }

                    LaunchMonitorData pageLaunchMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                    if (null != pageLaunchMonitorData) {
                        pageLaunchMonitorData.addPoint("templateSnapshotRenderHit");
                    }

                    return response;
                }
            }
        } catch (Exception e) {
            // A failure here is reported to RVMonitor and the request continues to the next
            // branches with whatever resource was set so far.
            RVLogger.e(TAG, e);

            Map<String, String> args = new HashMap<>();
            args.put("exception", e.toString());
            RVProxy.get(RVMonitor.class).error(getPage(), "RV_PAGE_ABNORMAL", "店铺-快照失败", "白屏-快照失败", new HashMap(), args);
        }

        try {
            //拦截首页请求，改为加载模板快照页面
            if (null != page && TBShopOrangeController.enableNSR(page.getApp())
                    && !isWebViewReady() && url.contains("hybrid.miniapp.taobao.com/index.html")
            ) {
                // replace swaps every occurrence, so a URL ending in index.html?x=1 is loaded as
                // templateSnapshot.html?x=1, and the response is served under the original
                // index.html URL.
                resource = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class).node(page).create()).load(ResourceLoadContext.newBuilder().originUrl(url.replace("index.html", "templateSnapshot.html")).build());

                // The launch point is added only when the snapshot page resolves; otherwise
                // resource stays null and the original index.html is loaded below.
                if (null != resource) {
                    LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (null != launchMonitorData) {
                        launchMonitorData.addPoint("templateSnapshotHit");
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
            RVLogger.e(TAG, e);

            Map<String, String> args = new HashMap<>();
            args.put("exception", e.toString());
            RVProxy.get(RVMonitor.class).error(getPage(), "RV_PAGE_ABNORMAL", "店铺—骨架屏加载失败", "白屏-骨架屏失败", new HashMap(), args);
        }

        if (resource == null) {
            // This is the generic path for every URL that no branch above resolved, including a
            // shop framework script that was already marked with componentJS.
            resource = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class).node(page).create()).load(ResourceLoadContext.newBuilder().originUrl(url).build());
        }
        //update index.js
        try {
            // Appending happens only for a preloaded view, so that the already-running page
            // receives the bridge-ready event when index.js is served again.
            if (resource != null && url.equals(INDEX_JS_URL) && isWebViewReady() && (resource.getHeaders() == null || !resource.getHeaders().containsKey(JS_BRIDGE_READY_INJECT_KEY))) {
                //add AlipayJSBridgeReady dispatch script
                String appendScript = getJsBridgeReadyScript();
                // The resource's bytes change in place and its header is set, so a later request
                // that returns this same object is not appended a second time.
                resource.setBytes(concatBytes(resource.getBytes(), appendScript.getBytes()));
                resource.addHeader(JS_BRIDGE_READY_INJECT_KEY, "true");
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);

            Map<String, String> args = new HashMap<>();
            args.put("exception", e.toString());
            RVProxy.get(RVMonitor.class).error(getPage(), "RV_PAGE_ABNORMAL", "小程序-白屏1", "AlipayJSBridgeReady执行失败", new HashMap(), args);
        }

        /**
         * 对于af-appx.min.js，index.js，index.html，资源缺失时上报白屏
         */
        if (!TextUtils.isEmpty(url) && (null == resource || resource.getBytes().length < 1)
                && null != page && !TRiverUrlUtils.isShop(page.getApp())
                && (url.contains("https://appx/af-appx.min.js") || url.contains("hybrid.miniapp.taobao.com/index.html") || url.contains("hybrid.miniapp.taobao.com/index.js"))
        ) {
            Map<String, String> args = new HashMap<>();
            args.put("resourceUrl", url);
            RVProxy.get(RVMonitor.class).error(page, "RV_PAGE_ABNORMAL", "小程序-白屏2", "白屏-页面资源丢失", new HashMap(), args);
        }

        //https://resource/ 请求从本地文件读取
        if (null == resource && null != request && null != request.getUrl() && !TextUtils.isEmpty(request.getUrl().toString())
                && request.getUrl().toString().startsWith("https://resource/")) {
            try {
                String filePath = FileUtils.apUrlToFilePath(request.getUrl().toString());
                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    byte[] bytes = IOUtils.readToByte(inputStream);


                    if (null != bytes) {
                        // The MIME type is always image/jpeg, whatever the file actually holds.
                        resource = new OfflineResource(url, bytes, "image/jpeg");
                    }
                }
            } catch (Exception e) {
                RVLogger.e(TAG, e);
            }
        }

        if (resource != null) {
            RVLogger.d(TAG, "shouldInterceptRequest got resource: " + resource);
            // MIME type, encoding and stream all come from the resource; the stream reflects any
            // bytes set by the patch steps above.
            WebResourceResponse response = new WebResourceResponse(resource.getMimeType(), resource.getEncoding(), resource.getStream());
            Map<String, String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Cache-Control", "no-cache");
            response.setResponseHeaders(headers);
            try {
                Map<String, Object> trackMetaInfo = new HashMap<>();
                trackMetaInfo.put("from", "intercept");
                // Logging errors are caught so that a monitoring failure never stops the response
                // from being returned.
                RVProxy.get(RVMonitor.class).flowLog(
                        REQUEST_FINISH_EVENT, "request finish: " + url, "Render",
                        page != null && page.getApp() != null ? page.getApp().getAppId() : "",
                        page != null ? page.getPageURI() : "", trackMetaInfo);
            } catch (Throwable throwable) {
                RVLogger.e(TAG, throwable);
            }
            return response;
        } else {
            // When no resource was found, the superclass gets the request; if it also returns
            // null, the method returns null and the WebView loads from the network.
            WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, request);
            if (webResourceResponse != null) {
                try {
                    RVProxy.get(RVMonitor.class).flowLog(
                            REQUEST_FINISH_EVENT, "request finish: " + url, "Render",
                            page != null && page.getApp() != null ? page.getApp().getAppId() : "",
                            page != null ? page.getPageURI() : "", null);
                } catch (Throwable throwable) {
                    RVLogger.e(TAG, throwable);
                }
                return webResourceResponse;
            }
        }
        return null;
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Snapshot-related reporting runs only when the app was flagged as a snapshot or
        // template-snapshot hit.
        if (page != null && page.getApp() != null && (page.getApp().getBooleanValue("snapshotHit") || page.getApp().getBooleanValue("templateSnapshotHit"))) {
            App app = page.getApp();
            if (null != app && null != app.getData(LaunchMonitorData.class)) {
                LaunchMonitorData monitorData = app.getData(LaunchMonitorData.class);
                // The containsKey guard keeps the first finish time, so later page finishes do not
                // move the uc_t2_time point.
                if (null != monitorData && !monitorData.containsKey("uc_t2_time")) {
                    monitorData.addPoint("uc_t2_time");
                }
            }

            // Hit points are added only for the home page; the templateSnapshotHit point is added
            // only when that flag is set as well.
            if (RVSnapshotUtils.isHomePage(app, page.getPageURI())) {
                try {
                    LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (null != launchMonitorData) {
                        launchMonitorData.addPoint("snapshotHit");
                    }
                    if (page.getApp().getBooleanValue("templateSnapshotHit") && null != launchMonitorData) {
                        launchMonitorData.addPoint("templateSnapshotHit");
                    }

                    LaunchMonitorData pageLaunchMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                    if (null != pageLaunchMonitorData) {
                        pageLaunchMonitorData.addPoint("snapshotHit");
                    }
                    if (page.getApp().getBooleanValue("templateSnapshotHit") && null != pageLaunchMonitorData) {
                        pageLaunchMonitorData.addPoint("templateSnapshotHit");
                    }
                } catch (Exception e) {
                    RVLogger.e(TAG, "snapshot hit monitor error!");
                }
            }

            // A super splash still in LOADING state is dismissed once the snapshot page has
            // finished.
            if (SplashUtils.useSuperSplash(page.getApp().getStartParams())) {
                SplashView splashView = page.getApp().getAppContext() == null ? null : page.getApp().getAppContext().getSplashView();
                if (splashView != null && splashView.getStatus() == SplashView.Status.LOADING) {
                    splashView.exit(null);
                }
            }

            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("[Snapshot]firstScreen", "firstScreen");
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("[Snapshot]firstScreenPaint", "firstScreenPaint");
        }

        // 2: system webview core
        if (webView.getCurrentViewCoreType() == 2) {
            RVLogger.e(TAG, "Using system core, inject");
            // For the system core the bridge script is injected by javascript: URL after load,
            // built from the page start params and the render id.
            Map<String, String> renderStartParams = new HashMap<>();
            renderStartParams.put("startupParams", BundleUtils.toJSONObject(page.getStartParams()).toString());
            String injectScript = JsBridgeInjector.buildRenderBridgeScript(renderStartParams, page, page.getRender().getRenderId());
            webView.loadUrl("javascript:" + injectScript);
        }
        if (null != this.render) {
            if (this.render instanceof BaseRenderImpl) {
                // Marking the back-perform status FINISHED happens only for BaseRenderImpl renders
                // that have one.
                CommonBackPerform backPerform = ((BaseRenderImpl) this.render).getBackPerform();
                if (backPerform != null) {
                    backPerform.updatePageStatus(CommonBackPerform.FINISHED);
                }
            }
        }
        JSONObject data = new JSONObject();
        // isPreload is always logged as the string false, whatever isWebViewReady would return.
        data.put("isPreload", "false");
        TriverRemoteLog.logEventWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML_FINISHED", TRiverUtils.getSessionId(page), page, data);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "End render load url");
        // An embedded page's content is ready: its container hands the view to the host.
        if (page != null && page.getPageContext() instanceof OpenEmbedPageContext) {
            ((OpenEmbedPageContext) page.getPageContext()).createComponent();
        }
    }

    /**
     * 对于WebView的错误，上报日志
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Counts a failed resource with action 2, the counterpart of the action 1 dispatched for
        // each intercepted request.
        if (page != null && page.getApp() != null) {
            RVCountDispatcher.ResourceEvent event = new RVCountDispatcher.ResourceEvent();
            event.action = 2;
            RVProxy.get(RVCountDispatcher.class).dispatch(event);
        }

        JSONObject data = new JSONObject();
        data.put("failingUrl", failingUrl);
        // The error code is logged as its decimal string, with the description as the error
        // message.
        TriverRemoteLog.logErrorWithPage("Triver/Runtime/Render", "ON_WEBVIEW_ERROR", TRiverUtils.getSessionId(page), page, String.valueOf(errorCode), description, null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only logs the error, adding the failing URL when error is non-null; any exception is
        // printed so this callback never throws.
        try {
            JSONObject args = new JSONObject();
            if (null != error) {
                args.put("url", error.getUrl());
            }

            TriverRemoteLog.logErrorWithPage("Triver/Runtime/Render", "ON_WEBVIEW_SSL_ERROR", TRiverUtils.getSessionId(this.page), this.page, SSL_ERROR_CODE, SSL_ERROR_NAME, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns header followed by content in a new array; for example [1,2] and [3] give [1,2,3].
     * If one side is null the other array itself is returned, not a copy, and two nulls give an
     * empty array.
     */
    public static byte[] concatBytes(byte[] header, byte[] content) {
        if (null == header && null != content) {
            return content;
        }
        if (null == content && null != header) {
            return header;
        }
        if (null == header && null == content) {
            return new byte[]{};
        }
        byte[] dest = new byte[header.length + content.length];
        System.arraycopy(header, 0, dest, 0, header.length);
        System.arraycopy(content, 0, dest, header.length, content.length);
        return dest;
    }


    /**
     * Despite the name, this returns the preload flag of a WMLTRWebView view, and false for any
     * other view type.
     */
    public boolean isWebViewReady() {
        if (this.render.getView() instanceof WMLTRWebView) {
            return ((WMLTRWebView) this.render.getView()).isPreload();
        }
        return false;
    }

    /**
     * Builds a script that creates and dispatches a non-bubbling, non-cancelable
     * AlipayJSBridgeReady event on document, logging before and after.
     */
    private String getJsBridgeReadyScript() {
        String script = "\n" +
                "(function() {\n" +
                "    console.log(\"load AlipayJSBridge dispatchEvent AlipayJSBridgeReady start\")\n" +
                "\tvar l = document.createEvent('Events');\n" +
                "\tl.initEvent('AlipayJSBridgeReady', !1, !1);\n" +
                "\tdocument.dispatchEvent(l);\n" +
                "\tconsole.log(\"load AlipayJSBridge dispatchEvent AlipayJSBridgeReady end\")\n" +
                "})()";

        return script;
    }

    /**
     * Matches the exact URL string against the preloaded view's set of loaded plugin URLs; a null
     * URL, a null set or another view type gives false.
     */
    private boolean isPluginAlreadyLoaded(String url) {
        if (url == null) {
            return false;
        }

        if (this.render.getView() instanceof WMLTRWebView) {
            Set<String> set = ((WMLTRWebView) this.render.getView()).getAlreadyLoadedPluginUrlSet();
            if (set != null) {
                return set.contains(url);
            }
        }
        return false;
    }


    /**
     * Looks for renderComponents.js at the root of the page's host first, and falls back to the
     * ComponentJsCache copy; it may return null if both are missing.
     */
    private byte[] getComponentJsBytes() {
        byte[] componentJs = null;

        String url = null;
        try {
            URL u = new URL(this.page.getPageURI());
            url = "https://" + u.getHost() + "/" + "renderComponents.js";

        } catch (MalformedURLException e1) {
            // A malformed page URI leaves url null, so the package lookup is skipped and only the
            // cache fallback is used.
            e1.printStackTrace();
        }
        Resource renderComponentsJs = null;
        if (url != null) {
            renderComponentsJs = ((ResourceLoadPoint) ExtensionPoint.as(ResourceLoadPoint.class).node(page).create()).load(ResourceLoadContext.newBuilder().originUrl(url).build());
        }
        if (renderComponentsJs != null) {
            componentJs = renderComponentsJs.getBytes();
            // Null bytes from the package resource fall through to the cache, the same as a
            // missing resource.
            if (componentJs != null) {
                RVLogger.d("ComponentJs", "componentJs in pkg.");
                return componentJs;
            }
        }
        String str = ComponentJsCache.getComponentJsWithFallback();
        if (str != null) {
            componentJs = str.getBytes();
        }
        RVLogger.d("ComponentJs", "componentJs not in pkg.");
        return componentJs;
    }

    /**
     * Used by the error reports in shouldInterceptRequest, which pass the same page as the field.
     */
    public Page getPage() {
        return page;
    }
}
