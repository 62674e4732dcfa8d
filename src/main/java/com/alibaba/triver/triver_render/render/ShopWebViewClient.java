/*
 * Intercepts WebView requests for the store render page and, when the parent client returns null,
 * serves key resources from local stores instead of the network. index.html and index.js on the
 * render host come from the template package, falling back to bundled assets; plugin script URLs
 * come from the plugin resource store; appx URLs come from the appx asset store, with the
 * ComponentJsCache script appended to the appx framework file. A missing or very short plugin
 * script is reported to the monitor and may trigger opening a downgrade page and exiting the app,
 * yet a response with the script found is still returned.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.cache.ResourceFallbackCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShopWebViewClient extends RenderWebViewClient {

    public ShopWebViewClient(Context context, Page page, Render render) {
        super(context, page, render);
    }

    private static final String APPX_PREFIX = "https://appx/";


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Only records a performance stage for the exact index.js URL; the request then goes
        // through the normal chain below.
        if ("https://render.host.example/index.js".equals(request.getUrl().toString())) {
            RVProxy.get(IPerformanceAndErrorTracker.class)
                    .sendPerfStageLog("Render","start request index Js resource");
        }
        // The parent client gets the first chance; the branches below run only when it returns
        // null.
        WebResourceResponse response = super.shouldInterceptRequest(webView, request);
        String finalUrl = request.getUrl().toString();
        if (response == null && !TextUtils.isEmpty(finalUrl)) {
            // Branch order decides overlaps: an index.html URL on the render host is served as the
            // page even if it contains "__plugins__/".
            if (finalUrl.startsWith("https://render.host.example/index.html")) {
                // 构建index.html
                return getComponentJsBytes();
            } else if (isPluginUrl(finalUrl)) {
                return isPluginAlreadyLoaded(finalUrl);
            } else if (finalUrl.startsWith("https://render.host.example/index.js")) {
                return getJsBridgeReadyScript();
            } else if (finalUrl.startsWith(APPX_PREFIX)) {
                if (finalUrl.contains("#")) {
                    finalUrl = finalUrl.split("#")[0];
                }
                String data = ResourceFallbackCenter.getAppxAssertResource(finalUrl);
                // The component script is appended only when the framework file was found; the
                // append may download the script on this thread if the cache is empty.
                if (finalUrl.startsWith("https://appx/af-appx.min.js") && !TextUtils.isEmpty(data)) {
                    // 追加一段hack App的JS
                    data += ComponentJsCache.getComponentJsWithFallback();
                }
                return ResourceFallbackCenter.getWebRespByString(data, FileUtils.getMimeType(finalUrl), "utf-8");
            }
        }
        return response;
    }

    /**
     * A null from the template package triggers the asset fallback, but an empty string does not;
     * either way an empty result is reported as a blank-page error and still served.
     */
    private WebResourceResponse getJsBridgeReadyScript() {
        String connectData = readTemplateResource("index.js");
        if (connectData == null) {
            connectData = ResourceFallbackCenter.readAssert("shop.index.js");
        }

        if (TextUtils.isEmpty(connectData)) {
            Map<String, String> arg = new HashMap<>();
            RVProxy.get(RVMonitor.class).error(getPage(), "RV_PAGE_ABNORMAL", "店铺-白屏1", "index.js资源丢失，页面白屏",
                new HashMap<String, String>(), arg);
        }
        return ResourceFallbackCenter.getWebRespByString(connectData, "application/javascript", "utf-8");
    }

    //是否是Index.plugin.js
    private boolean isPluginUrl(String finalUrl){
        if(finalUrl==null){
            return false;
        }
        if(finalUrl.contains("__plugins__/")){
            return true;
        }
        return false;
    }

    //提取pluginAid
    private String extractPluginId(String finalUrl){
        if(finalUrl==null){
            return null;
        }
        String[] urls=finalUrl.split("/");
        if(urls.length<3){
            return null;
        }
        return urls[urls.length-2];
    }

    /**
     * Every path returns a response built from the plugin's index.js text; text that is empty or
     * shorter than 100 characters is treated as missing, reported, and may start the downgrade
     * flow.
     */
    private WebResourceResponse isPluginAlreadyLoaded(String finalUrl) {
        String pluginId=extractPluginId(finalUrl);
        String pluginRemoteJS= ResourceFallbackCenter.getPluginResource(pluginId,"index.js");
        if(TextUtils.isEmpty(pluginRemoteJS)|| pluginRemoteJS.length()<100){
            Map<String, String> arg = new HashMap<>();
            arg.put("resourceUrl", finalUrl);
            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL", "店铺-白屏2", "index.plugin.js 资源丢失，页面白屏",
                new HashMap<String, String>(), arg);

            try {
                // The downgrade flow is on by default; the "openPatch3" config can turn it off,
                // and a failure reading the config leaves it on.
                boolean openPatch = true;
                RVConfigService rvConfigService = RVProxy.get(RVConfigService.class);
                try {
                    if (rvConfigService != null) {
                        openPatch = Boolean.parseBoolean(rvConfigService.getConfig("openPatch3", "true"));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }


                if (!openPatch) {
                    return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
                }

                App app = TRiverUtils.getAppByNode(getPage());
                if (app == null) {
                    return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
                }
                // The "shopDowngrade" point marks that this launch already triggered a downgrade,
                // so a second missing plugin does not open the page again; with no monitor data
                // the downgrade proceeds without this guard.
                LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (launchMonitorData != null) {
                    if (launchMonitorData.containsKey("shopDowngrade")) {
                        return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
                    }

                    if (app == null || app.isDestroyed()) {
                        return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
                    }

                    launchMonitorData.addPoint("shopDowngrade");
                }
                String fallbackUrl = TBShopOrangeController.getDowngradeShopUrl();
                String queryParams = TRiverUrlUtils.getUrlParams(app);
                // Needs both the configured URL and the app's query parameters; they are joined
                // with "&", so the parameters are appended as further query parameters.
                if (!TextUtils.isEmpty(fallbackUrl) && !TextUtils.isEmpty(queryParams)) {
                    String downgradeUrl = fallbackUrl + "&" + TRiverUrlUtils.getUrlParams(app);
                    RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
                    if (environmentService == null) {
                        return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
                    }
                    Context context = null;
                    // Prefers the top activity as the context for opening the page, falling back
                    // to the application context.
                    WeakReference activity = environmentService.getTopActivity();
                    if (activity != null && activity.get() != null) {
                        context = (Context) activity.get();
                    } else {
                        context = environmentService.getApplicationContext();
                    }
                    RVLogger.e("ShopWVWebViewClient", "downgradeUrl: " + downgradeUrl);
                    RVProxy.get(IRouterProxy.class)
                            .openURL(context, null, downgradeUrl.replace("_ariver_appid", "ariver_appid"), null, new Bundle());
                    // The current app exits after the downgrade page is opened, leaving the user
                    // on that page.
                    if (app != null && !app.isDestroyed()) {
                        app.exit();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
        }

        return ResourceFallbackCenter.getWebRespByString(pluginRemoteJS, "application/javascript", "utf-8");
    }

    /**
     * Same lookup and reporting order as getJsBridgeReadyScript, served as text/html for the page
     * itself.
     */
    private WebResourceResponse getComponentJsBytes() {
        String connectData = readTemplateResource("index.html");
        if (connectData == null) {
            connectData = ResourceFallbackCenter.readAssert("shop.index.html");
        }
        if (TextUtils.isEmpty(connectData)) {
            Map<String, String> arg = new HashMap<>();
            RVProxy.get(RVMonitor.class)
                .error(getPage(), "RV_PAGE_ABNORMAL", "店铺-白屏3", "index.html 资源丢失，页面白屏", new HashMap<String, String>(), arg);
        }
        return ResourceFallbackCenter.getWebRespByString(connectData, "text/html", "utf-8");
    }

    private String readTemplateResource(String name) {
        return ResourceFallbackCenter.getTemplatePkgResource(name);
    }



}
