/*
 * Worker preload hook that only logs whether the preloaded worker reports itself ready; it neither
 * waits for nor changes worker state.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.triver.point.WorkerPreloadPoint;

public class AlibcWorkerExtension implements WorkerPreloadPoint {
    private static final String TAG = AlibcWorkerExtension.class.getSimpleName();
    @Override
    public void onInitialized() {

    }

    @Override
    public void onWorkerPreloaded(App app, Worker worker) {
        // Expects a non-null worker; readiness is read once, at the moment the hook fires.
        boolean ready = worker.isWorkerReady();
        AlibcLogger.i(TAG, "worker status: " + ready);
    }

    @Override
    public void onFinalized() {

    }
}
