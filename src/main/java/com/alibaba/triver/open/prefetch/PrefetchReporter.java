/*
 * Keeps prefetched HTTP responses in a static insertion-ordered map, keyed by the request URL with
 * its query string removed, so a later request for the same path can take the stored response.
 * cacheResponse stores and getCachedResponse hands each entry out once by removing it; both catch
 * and log any Throwable.
 */
package com.alibaba.triver.open.prefetch;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrefetchReporter {

    private static final String TAG = "HttpRequestCache";
    /**
     * Insertion order makes the iterator in trimCache visit the oldest key first; storing an
     * existing key again overwrites its response without moving it.
     */
    private static Map<String, RVHttpResponse> responseCache = new LinkedHashMap<>(32);


    /**
     * Trims before storing, so the map is sized down before the new entry goes in. Requests that
     * differ only in query share a key, and the later response replaces the earlier one.
     */
    public static void cacheResponse(RVHttpRequest request, RVHttpResponse response) {
        if (request == null || TextUtils.isEmpty(request.getUrl()) || response == null) {
            return;
        }
        try {
            trimCache();
            String baseUrl = stripQuery(request.getUrl());
            responseCache.put(baseUrl, response);
            RVLogger.d(TAG, "cacheRequest: "+ request.getUrl());
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
    }

    /**
     * Returns the cached response for the request and removes it from the cache.
     */
    public static RVHttpResponse getCachedResponse(RVHttpRequest request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return null;
        }
        try {
            String baseUrl = stripQuery(request.getUrl());
            RVHttpResponse response = responseCache.remove(baseUrl);
            if (response == null) {
                return null;
            }
            RVLogger.d(TAG, "hit cache: "+ request.getUrl());
            return response;
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
            return null;
        }
    }

    // Drops the oldest entries once the cache grows past 32.
    private static void trimCache() {
        if (responseCache.size() > 32) {
            int removeSize = responseCache.size() - 32;
            Iterator<String> iter = responseCache.keySet().iterator();
            while (removeSize >= 0 && iter.hasNext()) {
                iter.next();
                iter.remove();
                removeSize--;
            }
        }
    }

    // Cache key is the URL without its query string.
    private static String stripQuery(String url) {
        // index > 0 keeps a URL that starts with "?" whole; "/api/list?id=1" becomes "/api/list".
        int index = url.indexOf("?");
        String baseUrl = index > 0 ? url.substring(0, index) : url;
        return baseUrl;
    }


}
