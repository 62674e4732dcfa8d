/*
 * Fetches a URL's body as text with one blocking GET through the container's RVTransportService,
 * with a fixed timeout. Every failure path returns null instead of throwing, so callers only need
 * a null check.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.net.HttpURLConnection;

/**
 * Downloads a small text resource (a script, a config) through the container's transport.
 */
public class HttpDownloader {
    private static final String TAG = "AriverTriver:HttpDownloader";
    /**
     * The timeout passed to the builder of every request that download makes.
     */
    private static final long TIMEOUT = 10000L;

    /**
     * The body of a GET on url as UTF-8 text; null when the url is empty, the transport fails or
     * the status is not 200.
     */
    public static String download(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            // Runs on the calling thread and blocks until the transport answers.
            RVTransportService transportService = RVProxy.get(RVTransportService.class);
            RVHttpResponse response = transportService.httpRequest(
                    RVHttpRequest.newBuilder().method("GET").url(url).timeout(TIMEOUT).build());
            if (response == null) {
                return null;
            }
            // The body of a non-200 response is never read, but its stream is still closed so it
            // is not left open.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                IOUtils.closeQuietly(response.getResStream());
                RVLogger.w(TAG, "download " + url + " failed, status " + response.getStatusCode());
                return null;
            }
            // Only a 200 reads the stream, so a 204 or a redirect status also takes the branch
            // above and returns null.
            return IOUtils.read(response.getResStream());
        } catch (Throwable e) {
            // Catching Throwable also covers a missing transport service and read errors, and all
            // of them end in null.
            RVLogger.e(TAG, "download " + url + " error", e);
            return null;
        }
    }
}
