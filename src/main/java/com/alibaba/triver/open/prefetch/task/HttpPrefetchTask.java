/*
 * Prefetches a plain HTTP request through RVTransportService and hands the converted response to
 * the callback as a hit. execute2 reads url, headers, method, api params and timeout from the
 * context. A POST carries the params as a JSON body, or as a form string when the Content-Type
 * header asks for it, and any other method appends them to the URL as query parameters. A non-null
 * response is reported to PrefetchReporter, its body buffered so it can be read twice, and then
 * converted as text. No callback fires when the transport service is missing, the response is null
 * or a step throws; errors are only logged.
 */
package com.alibaba.triver.open.prefetch.task;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.api.NetworkOptions;
import com.alibaba.triver.open.api.ResponseConverter;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.PrefetchReporter;
import com.alibaba.triver.open.prefetch.context.HttpPrefetchContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * http类型预请求任务
 */
public class HttpPrefetchTask extends PrefetchTask<HttpPrefetchContext> {

    private static final String TAG3 = "HttpPrefetchTask";

    public HttpPrefetchTask(HttpPrefetchContext context, PrefectchCallback callback) {
        super(context, callback);
    }

    @Override
    protected void execute2(final String action, Object... args) {
        RVTransportService service = RVProxy.get(RVTransportService.class);
        if (service != null) {
            String url = context.params.url;
            Map<String, String> headers = context.params.header;
            String requestMethod = context.params.requestType;
            JSONObject apiParams = context.params.apiParams;
            int timeout = context.params.timeout;
            RVHttpResponse response;

            try {
                RVHttpRequest.Builder requestBuilder = RVHttpRequest.newBuilder().timeout(timeout);
                if ("POST".equalsIgnoreCase(requestMethod)) {
                    requestBuilder.url(url).method("POST");
                    if (apiParams != null) {
                        // The JSON body is set first and is replaced below only when the form
                        // conversion succeeds; if toFormString throws, the JSON body stays.
                        requestBuilder.requestData(apiParams.toJSONString().getBytes());
                        if (headers != null) {
                            String contentType = headers.get("Content-Type");
                            try {
                                // Exact string match on the value stored under the key
                                // "Content-Type", so a value with a charset suffix, such as
                                // "application/x-www-form-urlencoded; charset=utf-8", keeps the
                                // JSON body.
                                if (TextUtils.equals("application/x-www-form-urlencoded", contentType)) {
                                    String postParams = ResponseConverter.toFormString(apiParams);
                                    requestBuilder.requestData(postParams.getBytes());
                                }
                            } catch (Throwable throwable) {
                                // do nothing
                            }
                        }
                    }
                } else {
                    // Any method other than POST, including a null one, is sent as GET.
                    requestBuilder.method("GET");
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    if (apiParams != null) {
                        for (Map.Entry<String, Object> entry : apiParams.entrySet()) {
                            // Each value is cast to String, so a numeric or nested value throws
                            // ClassCastException. The outer catch logs it and nothing is sent.
                            uriBuilder.appendQueryParameter(entry.getKey(), (String) entry.getValue());
                        }
                    }
                    requestBuilder.url(uriBuilder.build().toString());
                }

                if (headers != null) {
                    requestBuilder.headers(headers);
                }

                RVHttpRequest request = requestBuilder.build();

                response = service.httpRequest(request);

                if (response != null) {

                    // 上报
                    PrefetchReporter.cacheResponse(request, response);

                    InputStream responseStream = response.getResStream();
                    // The page reads the cached response again, so its body is read once here and
                    // both the cached response and the conversion below get a copy of it.
                    byte[] body = IOUtils.readToByte(responseStream);
                    // When readToByte gives null, the conversion and the cached response both keep
                    // the original stream.
                    if (body != null) {
                        responseStream = new ByteArrayInputStream(body);
                        response.setResStream(new ByteArrayInputStream(body));
                    }
                    Map data = ResponseConverter.convert(response.getStatusCode(),
                        responseStream, headers, NetworkOptions.Type.text);
                    // Any non-null response counts as a hit; its status code is only passed on to
                    // convert.
                    callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_HIT, data);
                }
            } catch (Exception e) {
                RVLogger.e(TAG3, "execute PrefetchTask error, type="
                    + context.type, e);
            }
        }
    }

    @Override
    protected boolean isValid(final String action, Object... args) {
        // Only a non-empty URL is required; the method, headers and params may all be absent.
        return context != null && context.params != null
            && !TextUtils.isEmpty(context.params.url);
    }

}
