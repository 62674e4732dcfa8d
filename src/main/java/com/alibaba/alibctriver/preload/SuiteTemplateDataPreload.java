/*
 * Prefetches a suite extension-config response at the data-prefetch point of preload scheduling,
 * so later page requests can read it from MtopRequestCache. prefetchSuiteData pulls a pageId out
 * of the launch URL's query parameter. Only when one is found does it build the request from the
 * configured ext-config API address and the app id. The call is sent synchronously through the
 * registered IMtopProxy and bracketed by startPrefetch and endPrefetch on the shared cache. A
 * successful non-empty body is stored with a timeout taken from remote configuration.
 */
package com.alibaba.alibctriver.preload;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 复用套件模板数据
 */
public class SuiteTemplateDataPreload implements IPreloadJob<Void> {
    @Override
    public String getJobName() {
        return "open-data-prefetch";
    }

    @Override
    public Class<Void> getResultClazz() {
        // Returns null because the job yields no result object; preLoad likewise always returns
        // null.
        return null;
    }

    @Override
    public Void preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        return prefetchSuiteData(data, pointType);
    }

    public Void prefetchSuiteData(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // Any other scheduling point, a null map, or a missing appInfo or url entry makes the job
        // do nothing.
        if (pointType == PreloadScheduler.PointType.DATA_PREFETCH
                && null != data && data.get("appInfo") != null && data.get("url") != null) {
            String url = data.get("url").toString();
            Uri uri = Uri.parse(url);
            String query = uri.getQueryParameter("query");
            String pageId = null;
            if (!TextUtils.isEmpty(query)) {
                // The query value is decoded once more, so an inner string that was itself
                // percent-encoded, such as pageId%3D12%26x%3D1, becomes pageId=12&x=1 before it is
                // split.
                query = Uri.decode(query);
                String[] params = query.split("&");
                // Takes the first pair whose key is pageId, so pageId=12&x=1 gives 12; the value
                // is not decoded again.
                for (int i = 0, length = params.length; i < length; ++i) {
                    String[] p = params[i].split("=");
                    if ("pageId".equals(p[0])) {
                        pageId = p[1];
                        break;
                    }
                }
            }

            AppModel appModel = (AppModel)data.get("appInfo");

            // The pageId is never sent in the request; it only decides whether the prefetch runs
            // at all.
            if (!TextUtils.isEmpty(pageId) && null != appModel) {
                try {
                    Uri checkUri = Uri.parse(AlibcConfigService.getInstance().getConfig().getMisc().getExtConfigApi());

                    SendMtopParams params = new SendMtopParams(appModel.getAppId(), new Bundle());
                    params.api = checkUri.getHost();
                    params.v = checkUri.getQueryParameter("version");
                    // hostAppId is the only data field sent, and AlibcMtopParamProxy later looks
                    // the cache up with a map holding this same key.
                    params.addData("hostAppId", appModel.getAppId());

                    // Mirrors the mtop params into a RequestParams, so the cache calls receive the
                    // API name, version, login flag and data map.
                    SuiteRequestParams requestParams = new SuiteRequestParams(params);
                    requestParams.api = params.api;
                    requestParams.needLogin = params.needLogin;
                    requestParams.version = params.v;

                    IMtopProxy mtopProxy = RVProxy.get(IMtopProxy.class);
                    // With no mtop proxy registered, nothing is requested and nothing is marked in
                    // the cache.
                    if (mtopProxy != null) {
                        // Marks the request as in flight before the blocking call; the finally
                        // block clears that mark by API name even if the request throws.
                        MtopRequestCache.startPrefetch(requestParams);
                        try {
                            SendMtopResponse response = mtopProxy.requestInnerSync(params);
                            if (response.success && response.data != null && response.data.length > 0) {
                                String resultStr = new String(response.data, Charset.forName("UTF-8"));
                                if (!TextUtils.isEmpty(resultStr)) {
                                    // The configured seconds are widened to long before
                                    // multiplying, so for example 30 becomes 30000 milliseconds
                                    // with no int overflow.
                                    long timeoutMillis = 1000L * (long)TROrangeController.getMtopCacheTimeoutBySecond();

                                    MtopRequestCache.cacheResponse(requestParams, resultStr, timeoutMillis);
                                }
                            }
                        } finally {
                            MtopRequestCache.endPrefetch(params.api);
                        }
                    }
                } catch (Exception e) {
                    // 预取失败时不写入缓存
                }
            }
        }
        return null;
    }

    /**
     * Request descriptor whose toMap returns the sent data fields instead of the base class's map.
     */
    private static class SuiteRequestParams extends RequestParams {
        private static final long serialVersionUID = -3730398761225762952L;
        private final Map<String, Object> dataMap;

        SuiteRequestParams(SendMtopParams params) {
            super(params.getAppId(), params.getStartParams());
            Map<String, String> sentDataMap = params.getDataMap();
            // Copies the String-valued data into an Object-valued map, because toMap is declared
            // with Object values.
            dataMap = new HashMap<>(sentDataMap.size());
            if (!sentDataMap.isEmpty()) {
                for (Map.Entry<String, String> entry : sentDataMap.entrySet()) {
                    dataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        public Map<String, Object> toMap() {
            return dataMap;
        }
    }
}
