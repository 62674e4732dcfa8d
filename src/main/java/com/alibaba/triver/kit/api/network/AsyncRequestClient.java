/*
 * Runs one gateway request away from the calling thread and hands the outcome to a listener. The
 * constructor fixes the request parameters and the listener. executeAysnc wraps
 * SyncRequestClient.execute(params) in a task and sends it to the NETWORK executor when the
 * executor service provides one; otherwise it runs the task in place, so the call can block.
 * answer then turns the CommonResponse into either onSuccess or onFailure.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.model.RequestParams;

/**
 * A {@link SyncRequestClient} that runs its one request on the network executor (or on the calling
 * thread when there is none) and answers its listener.
 */
public abstract class AsyncRequestClient extends SyncRequestClient {
    private final RequestParams params;
    private final CommonListener listener;

    public AsyncRequestClient(RequestParams params, CommonListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void executeAysnc() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // answer runs on the same thread as the request, so listener callbacks arrive on
                // the executor's thread, not on the caller's.
                answer(execute(params));
            }
        };
        RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
        if (executorService == null || executorService.getExecutor(ExecutorType.NETWORK) == null) {
            task.run();
        } else {
            executorService.getExecutor(ExecutorType.NETWORK).execute(task);
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(CommonResponse response) {
        if (listener == null) {
            return;
        }
        try {
            if (response != null && response.success) {
                listener.onSuccess(response.successData);
            } else if (response != null) {
                listener.onFailure(response.errorCode, response.errorMsg, response.errorData);
            } else {
                // A null response still reaches onFailure, with all three arguments null.
                listener.onFailure(null, null, null);
            }
        } catch (Throwable t) {
            // Listener exceptions are logged and swallowed, so they never escape into the executor
            // thread or to the caller of executeAysnc.
            RVLogger.e("AsyncRequestClient", "listener error", t);
        }
    }
}
