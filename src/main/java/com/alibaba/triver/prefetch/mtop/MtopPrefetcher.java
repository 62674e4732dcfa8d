/*
 * Runs mtop prefetch requests handed in as MtopPrefetchData and stores their successful responses
 * in MtopRequestCache, so a later matching request can reuse them. prefetch unwraps the
 * RequestHolder, then either lets an async client run by itself or sends the synchronous request.
 * The synchronous request runs on the network executor when one is available and on the calling
 * thread otherwise. executeRequest performs the call, caches the success payload as text, and
 * reports the outcome to the optional callback. One shared instance is created lazily.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.AsyncRequestClient;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.network.SyncRequestClient;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.prefetch.core.PrefetchCallback;
import com.alibaba.triver.prefetch.core.PrefetchData;
import com.alibaba.triver.prefetch.core.Prefetcher;

public class MtopPrefetcher implements Prefetcher {
    private static final String TAG = "MtopPrefetch";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MtopPrefetcher instance = null;

    private MtopPrefetcher() {
    }

    public static MtopPrefetcher getInstance() {
        if (instance == null) {
            synchronized (MtopPrefetcher.class) {
                if (instance == null) {
                    instance = new MtopPrefetcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void prefetch(PrefetchData prefetchData, final PrefetchCallback callback) {
        Object holder = prefetchData.getPayload();
        // Any other payload type is reported as a failure at once, without touching the network.
        if (!(holder instanceof MtopPrefetchData.RequestHolder)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        final SyncRequestClient client = ((MtopPrefetchData.RequestHolder) holder).getClient();
        final RequestParams params = ((MtopPrefetchData.RequestHolder) holder).getParams();
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        // An async client is started on its own; the caching and callback steps in executeRequest
        // belong only to the synchronous path.
        if (client instanceof AsyncRequestClient) {
            ((AsyncRequestClient) client).executeAysnc();
        } else {
            // Without an executor service the request blocks the calling thread.
            if (executorService == null) {
                executeRequest(client, params, callback);
            } else {
                executorService.getExecutor(ExecutorType.NETWORK).execute(new Runnable() {
                    @Override
                    public void run() {
                        executeRequest(client, params, callback);
                    }
                });
            }
        }
    }

    /**
     * Does nothing; a started prefetch is not withdrawn here.
     */
    @Override
    public void cancel(PrefetchData prefetchData, PrefetchCallback callback) {
    }

    private void executeRequest(final SyncRequestClient client, RequestParams params, final PrefetchCallback callback) {
        CommonResponse response = null;
        // Any exception from the client is printed and treated like an empty response, so it ends
        // in onFailure rather than propagating.
        try {
            response = client.execute(params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (response != null && response.successData != null) {
            // The success data is stored as its toString text, keyed by params.api, for the
            // configured timeout in milliseconds; a 30 second setting gives 30000.
            MtopRequestCache.cacheResponse(params, response.successData.toString(), TROrangeController.getMtopCacheTimeoutBySecond() * 1000L);
            if (callback != null) {
                // Callback errors are logged so they cannot escape into the executor thread.
                try {
                    callback.onSuccess(response.successData);
                } catch (Throwable t) {
                    RVLogger.e(TAG, t);
                }
            }
        } else {
            if (callback != null) {
                try {
                    callback.onFailure();
                } catch (Throwable t) {
                    RVLogger.e(TAG, t);
                }
            }
        }
    }
}
