/*
 * Builds one ready JSI worker with the appx framework loaded and hands it to the preload
 * scheduler. Returns null when the switches, the process, a missing appx package or an
 * already-kept worker rule it out.
 */
package com.alibaba.triver.preload.job.app;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.annotation.RunningAfterAppxJob;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.preload.job.appx.AppxLoader;
import com.alibaba.triver.triver_worker.v8worker.jsi.TriverV8Worker;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Preloads the basic worker of the next app, the worker counterpart of the basic render preload, at the same points
 * (process create, app close, page loaded): a JSI worker with the appx framework loaded and no app yet, kept by the
 * scheduler until the engine takes it at an app's start (and binds the app to it). Runs after the appx job, whose
 * package the worker loads; none is built while one is still kept.
 */
public class AppPreloadJob implements IPreloadJob<TriverV8Worker> {

    @Override
    @RunningAfterAppxJob(true)
    public TriverV8Worker preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // Both the basic-worker preload switch and the JSI worker switch must be on.
        if (!TROrangeController.enableBasicWorkerPreload() || !TROrangeController.enableJSIWorker()) {
            return null;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // Outside the main process, or with no context, a worker is built only when the
        // sub-process switch allows it.
        if ((context == null || !Triver.isMainProcess(context)) && !TROrangeController.subProcessEnableRenderWorkerPreload()) {
            return null;
        }
        // The worker needs the global appx package to load. If the scheduler already holds a ready
        // worker (looked up with -1), no second one is built.
        if (AppxLoader.getGlobalAppxPackage() == null
                || PreloadScheduler.getInstance().getReadyResult(-1L, TriverV8Worker.class) != null) {
            return null;
        }
        // The worker gets the latch as appxLoaded, and this thread blocks up to 10 s for it to
        // reach zero. On timeout or interrupt the half-built worker is destroyed before returning
        // null, so no engine is left running unused.
        CountDownLatch appxLoaded = new CountDownLatch(1);
        TriverV8Worker worker = new TriverV8Worker(null, null, null, null, appxLoaded);
        try {
            if (!appxLoaded.await(10, TimeUnit.SECONDS)) {
                worker.destroy();
                return null;
            }
        } catch (InterruptedException e) {
            worker.destroy();
            return null;
        }
        // The point that built it is recorded by name (a null point gives null). Only after that
        // is it marked ready for an app to take.
        worker.setPreloadContext(pointType == null ? null : pointType.name());
        worker.setWorkerReady(true);
        RVLogger.d("AriverTriver:AppPreloadJob", "worker preloaded at " + pointType);
        return worker;
    }

    @Override
    public Class<TriverV8Worker> getResultClazz() {
        return TriverV8Worker.class;
    }

    @Override
    public String getJobName() {
        return "app-worker-preload";
    }
}
