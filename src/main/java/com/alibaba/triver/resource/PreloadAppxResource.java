/*
 * Extends the appx resource package with verification, debug proxy replacement and failure
 * reporting. Before parsing, verification is enabled only when the registered resource manager is
 * a BasicResourceManager. After parsing, only in a debug build with the proxy switch, host and
 * open flag all set, and only for the appx id, each resource whose path has the appx https prefix
 * is fetched again from the proxy host over plain HTTP, following 301 redirects. The fetched
 * resources replace the originals only if every fetch succeeds. A verification failure is reported
 * to the app monitor as a failed package stage.
 */
package com.alibaba.triver.resource;

import android.text.TextUtils;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.OfflineResource;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.triver.appinfo.storage.AppxProxyConfig;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PreloadAppxResource extends AppxResourcePackage {

    private static final String logTag = "TriverAppxResourcePacka";
    private static final int httpOk = 200;
    private ResourceContext resourceContext;
    /**
     * Set by afterParsePackage. It is true only after every proxied resource has replaced its
     * original, and false when a fetch failed or no path matched. It is left unchanged when the
     * debug gate returns early.
     */
    public boolean proxyApplied = false;
    /**
     * Depth of the current redirect chain. It is reset to 0 on every exit from requestWithRedirect
     * except the recursive return.
     */
    private int redirectCount = 0;

    public PreloadAppxResource(ResourceContext resourceContext) {
        super(resourceContext);
        this.resourceContext = resourceContext;
    }

    /**
     * Synchronized because redirectCount is an instance field shared by the recursive calls. Each
     * call counts one attempt, and the fourth call in a chain returns null. So 301, 301, 301 makes
     * three requests and then gives up. Redirects reuse the original host, with the Location
     * header as the new path. A missing header throws, is caught, and yields null.
     */
    private synchronized RVHttpResponse requestWithRedirect(RVTransportService transportService, String host, String path) {
        redirectCount++;
        if (redirectCount > 3) {
            redirectCount = 0;
            return null;
        }
        RVHttpResponse response = null;
        String url = host + path;
        RVHttpRequest request = RVHttpRequest.newBuilder().method("GET").url(url).requestData(null).timeout(5000L).build();
        try {
            response = transportService.httpRequest(request);
            // Only 301 is followed. Any other status is returned as is, and the caller then
            // accepts only 200.
            if (response.getStatusCode() == 301) {
                String redirectPath = response.getHeaders().get("Location").get(0);
                return requestWithRedirect(transportService, host, redirectPath);
            } else {
                redirectCount = 0;
                return response;
            }
        } catch (Exception e) {
            RVLogger.e(logTag, "appx proxy request error", e);
        }
        redirectCount = 0;
        return null;
    }

    @Override
    protected void beforeParsePackage(ParseContext parseContext) {
        super.beforeParsePackage(parseContext);
        RVResourceManager rvResourceManager = RVProxy.get(RVResourceManager.class);
        parseContext.needVerify = rvResourceManager instanceof BasicResourceManager;
    }

    // 调试模式下, 用代理地址返回的资源替换appx资源
    @Override
    protected void afterParsePackage(ParseContext parseContext) {
        if (!CommonUtils.useProxy() || !CommonUtils.isApkDebug() || TextUtils.isEmpty(AppxProxyConfig.getInstance().getProxyHost()) || !AppxProxyConfig.getInstance().isProxyOpen() || !"66666692".equals(parseContext.appId)) {
            return;
        }
        // appxCount includes the path whose fetch failed, because of the break. The map then ends
        // one entry short, and the size check below rejects the whole replacement.
        int appxCount = 0;
        Map<String, Resource> appxResources = new HashMap<>();
        for (String path : keySet()) {
            if (!path.startsWith("https://appx")) {
                continue;
            }
            appxCount++;
            Resource appxResource = fetchProxyResource(path);
            if (appxResource != null && appxResource.getBytes() != null && appxResource.getBytes().length != 0) {
                appxResources.put(path, appxResource);
            } else {
                break;
            }
        }
        // All or nothing. With 3 appx paths and an empty second fetch, appxCount is 2 and the map
        // holds 1, so nothing is replaced. Zero matching paths also counts as not applied.
        if (appxResources.size() != appxCount || appxCount == 0) {
            proxyApplied = false;
            return;
        }
        for (String path : appxResources.keySet()) {
            remove(path);
            add(appxResources.get(path));
        }
        proxyApplied = true;
    }

    private Resource fetchProxyResource(String path) {
        Resource res = null;
        // substring(7) drops the seven characters of "https:/" and keeps the second slash. Host
        // plus path therefore places the original host name as the first path segment under the
        // proxy host.
        String webPath = path.substring(7);
        String host = "http://" + AppxProxyConfig.getInstance().getProxyHost();
        RVTransportService transportService = RVProxy.get(RVTransportService.class);
        try {
            RVHttpResponse rvHttpResponse = requestWithRedirect(transportService, host, webPath);
            if (rvHttpResponse == null || rvHttpResponse.getStatusCode() != httpOk) {
                return null;
            }
            InputStream resStream = rvHttpResponse.getResStream();
            byte[] bytes = IOUtils.readToByte(resStream);
            new String(bytes);
            // The original path is kept as the resource key, so the remove/add in
            // afterParsePackage swaps entries under the same key.
            res = new OfflineResource(path, bytes);
        } catch (Exception e) {
            RVLogger.e(logTag, "appx proxy response error", e);
        }
        return res;
    }

    /**
     * Reports stage "package" with status 0.0. Version and developer version stay null without an
     * app model, and templateId stays null without a template config. Errors while reporting are
     * only logged.
     */
    @Override
    protected void onVerifyError(ParseFailedException exception) {
        super.onVerifyError(exception);

        try {
            String version = null;
            String developerVersion = null;
            String templateId = null;

            AppModel appModel = getAppModel();
            if (appModel != null) {
                version = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }

            TriverLaunchPointer pointer = TriverLaunchPointer.build()

                    .setAppId(exception.getParseContext().appId)
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStage("package")
                    .setStatus(0.0)
                    .setErrorCode(exception.getCode() + "")
                    .setErrorMsg(exception.getMessage())

                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }

    }
}
