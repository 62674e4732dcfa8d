/*
 * Returns script source for URLs the V8 worker asks for, adding fallbacks around the superclass
 * lookup. While no App is bound, the appx worker and security-patch scripts come from the
 * in-memory appx package, and plugin scripts come from the GetShopPluginResourcePoint extension.
 * If those miss, or an App is bound, super.a is asked. A null answer from super.a falls through to
 * resolveFallbackResource, which reads ResourceFallbackCenter and reports page-abnormal errors for
 * missing shop resources. The app field is set by the constructor and replaced by a(App).
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.kit.api.cache.ResourceFallbackCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.utils.AppxLoadUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.triver_worker.v8worker.GetShopPluginResourcePoint;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供可能的fallback resource
 */
public class FallbackResourceWorker extends com.alibaba.ariver.v8worker.d {

    public static final String SECURITY_PATCH_URL = "https://appx/security-patch.min.js";
    public static final String APPX_URL_PREFIX = "https://appx/";
    private App app;
    private V8Worker worker;

    public FallbackResourceWorker(App app, V8Worker v8Worker) {
        super(app, v8Worker);
        this.app = app;
        this.worker = v8Worker;
    }

    /**
     * url must not be null, because it is dereferenced by equals and endsWith.
     */
    @Override
    public String a(String url) {
        if (app == null) {
            if (url.equals("https://appx/af-appx.worker.min.js") || url.equals(SECURITY_PATCH_URL)) {
                try {
                    ResourcePackage appxResourcePackage = AppxLoadUtils.getAppxPackageFromRAM();
                    if (appxResourcePackage instanceof AppxResourcePackage) {
                        Resource resource = ((AppxResourcePackage) appxResourcePackage).get(new ResourceQuery(url));
                        if (worker instanceof TriverV8Worker) {
                            ((TriverV8Worker) worker).setLoadStage(((AppxResourcePackage) appxResourcePackage).hashCode());
                        }
                        // Bytes are decoded as UTF-8. A missing resource falls on to the plugin
                        // check and then to super.a.
                        if (resource != null) {
                            byte[] data = resource.getBytes();
                            return new String(data, "UTF-8");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (isPluginUrl(url)) {
                try {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "get plugin url : " + url);
                    String pluginId = extractPluginId(url);
                    // Any exception while fetching the plugin script is printed, and the URL then
                    // falls through to super.a.
                    String indexJs = ((GetShopPluginResourcePoint) ExtensionPoint.as(GetShopPluginResourcePoint.class).nullable()
                            .create()).getPluginWorkerIndexJs(pluginId);
                    if (indexJs != null) {
                        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Worker", "plugin : " + pluginId + " loaded");
                        return indexJs;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The superclass is asked whenever the app-less branches above returned nothing, and
        // always when an App is bound.
        String result = super.a(url);

        if (result == null) {
            result = resolveFallbackResource(url);
        }

        // Only shows a debug toast for prefetch scripts; the result is unchanged.
        if (result != null && url.endsWith("prefetch.js")) {
            TRiverUtils.toastInDebug("prefetch js");
        }

        return result;
    }

    /**
     * Runs only with a bound App. For shop apps there are three cases: plugin URLs read the
     * plugin's index.worker.js, the worker's own id reads the template index.worker.js with a
     * bundled asset as backup, and appx URLs read a bundled appx asset. A missing or suspect
     * result in any of these reports RV_PAGE_ABNORMAL. Non-shop apps only get the appx asset
     * fallback and report nothing.
     */
    private String resolveFallbackResource(String url) {
        if (app != null) {
            if (TRiverUrlUtils.isShop(app)) {
                if (isPluginUrl(url)) {
                    String pluginId = extractPluginId(url);
                    String pluginResource = ResourceFallbackCenter.getPluginResource(pluginId, "index.worker.js");
                    // Content shorter than 100 characters is reported as lost, but it is still
                    // returned.
                    if (TextUtils.isEmpty(pluginResource) || pluginResource.length() < 100) {
                        Map<String, String> args = new HashMap<>();
                        args.put("resourceUrl", url);
                        RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL",
                                "店铺-白屏4", "页面资源丢失，页面白屏",
                                new HashMap<String, String>(), args);
                    }
                    return pluginResource;
                } else if (url.equals(worker.getWorkerId())) {
                    String result = ResourceFallbackCenter.getTemplatePkgResource("index.worker.js");
                    if (result == null) { //降级处理
                        result = ResourceFallbackCenter.readAssert("shop.index.worker.js");
                    }
                    if (TextUtils.isEmpty(result) || result.length() < 100) {
                        Map<String, String> args = new HashMap<>();
                        args.put("resourceUrl", "index.worker.js");
                        RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL",
                                "店铺-白屏5", "页面资源丢失，页面白屏",
                                new HashMap<String, String>(), args);
                    }
                    return result;
                } else if (url.startsWith(APPX_URL_PREFIX)) {
                    if (url.contains("#")) {
                        url = url.split("#")[0];
                    }
                    String result = ResourceFallbackCenter.getAppxAssertResource(url);
                    if (result != null) {
                        return result;
                    } else {
                        Map<String, String> args = new HashMap<>();
                        args.put("resourceUrl", url);
                        RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL",
                                "店铺-白屏6", "页面资源丢失，页面白屏",
                                new HashMap<String, String>(), args);
                    }
                }
            } else {
                if (url.startsWith(APPX_URL_PREFIX)) {
                    if (url.contains("#")) {
                        url = url.split("#")[0];
                    }
                    String result = ResourceFallbackCenter.getAppxAssertResource(url);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    private boolean isPluginUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.contains("__plugins__/");
    }

    private String extractPluginId(String url) {
        if (url == null) {
            return null;
        }
        String[] split = url.split("/");
        if (split.length < 3) {
            return null;
        }
        return split[split.length - 2];
    }

    /**
     * Keeps the local app in step with the superclass, so later calls skip the app-less branch and
     * can reach resolveFallbackResource.
     */
    @Override
    public void a(App app) {
        super.a(app);
        this.app= app;
    }

}
