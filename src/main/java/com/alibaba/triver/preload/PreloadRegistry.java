/*
 * Registers, once per process, the preload job classes that the shared PreloadScheduler should run
 * at each lifecycle point. In the main process only, it then fires the process-create and resource
 * preload points through the OnPreloadPoint extension. Jobs that live in optional modules are
 * looked up by class name, so a missing module drops only its own registrations. The static flag
 * turns every later call into a no-op, so the job set is fixed by the first call.
 */
package com.alibaba.triver.preload;

import android.content.Context;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.preload.tsr.TSRPreloadJob;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.preload.job.appx.AppxPreloadJob;
import com.alibaba.triver.preload.job.app.AppCreatePreloadJob;
import com.alibaba.triver.preload.job.app.AppLifecyclePreloadJob;

public class PreloadRegistry {
    /**
     * Set only after all registrations and the main-process trigger finish, so a second call to
     * registerPreLoadJobs sees true and returns at once.
     */
    private static boolean initialized = false;

    /**
     * The context is consulted only for the main-process check at the end.
     */
    public static void registerPreLoadJobs(Context context) {
        if (!initialized) {
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, AppxPreloadJob.class);

            // One job class may be registered under several point types, as AppLifecyclePreloadJob
            // is here for both app creation and app close, so it is handed to the scheduler at
            // each of those points.
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_APP, AppLifecyclePreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, AppLifecyclePreloadJob.class);

            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                    com.alibaba.triver.preload.job.app.AppPreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                    com.alibaba.triver.preload.job.app.AppPreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.AFTER_PAGE_LOADED,
                    com.alibaba.triver.preload.job.app.AppPreloadJob.class);

            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_APP, AppCreatePreloadJob.class);

            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_DIED,
                    com.alibaba.triver.preload.job.process.ProcessPreloadAfterDiedJob.class);

            // BasicRenderPreloadJob is registered for process creation, app close and after page
            // load, so it is handed to the scheduler at each of those three points.
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                    com.alibaba.triver.preload.render.BasicRenderPreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                    com.alibaba.triver.preload.render.BasicRenderPreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.AFTER_PAGE_LOADED,
                    com.alibaba.triver.preload.render.BasicRenderPreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                    com.alibaba.triver.preload.job.app.AppPreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                    com.alibaba.triver.preload.job.app.AppPreloadJob.class);

            // PRELOAD_RESOURCE is the point that resourcePointPreload fires in the main process at
            // the end of this method; AppResourcePreloadJob is also registered for CLOSE_APP.
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PRELOAD_RESOURCE,
                    com.alibaba.triver.preload.render.AppResourcePreloadJob.class);
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                    com.alibaba.triver.preload.render.AppResourcePreloadJob.class);

            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                    com.alibaba.triver.preload.job.launch.ProcessCreatePreloadJob.class);

            //TRIVER-SHOP
            try {
                // Class.forName throws ClassNotFoundException when the optional module is absent.
                // The catch prints the trace and moves on, so the CLOSE_APP registration in the
                // same block is skipped too, while later blocks still run. The raw Class cast lets
                // the looked-up class pass as the method's parameter type.
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                        (Class) Class.forName("com.alibaba.triver.triver_shop.preload.ShopRenderPreloadJob"));
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                        (Class) Class.forName("com.alibaba.triver.triver_shop.preload.ShopRenderPreloadJob"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                        (Class) Class.forName("com.alibaba.triver.triver_shop.preload.ShopWorkerPreloadJob"));
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP,
                        (Class) Class.forName("com.alibaba.triver.triver_shop.preload.ShopWorkerPreloadJob"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                // Unlike the first two blocks, failures here and below are logged through RVLogger
                // with only the exception message.
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.DATA_PREFETCH,
                        (Class) Class.forName("com.alibaba.triver.kit.alibaba.prefetch.dataprefetch.TriverDataPrefetchJob"));
            } catch (ClassNotFoundException e) {
                RVLogger.e("preload cloud", e.getMessage());
            }

            try {
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_ACTIVITY,
                        (Class) Class.forName("com.alibaba.triver.triver_shop.preload.ShopWeexViewPreloadJob"));
            } catch (ClassNotFoundException e) {
                RVLogger.e("preload", e.getMessage());
            }

            try {
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                        (Class) Class.forName("com.alibaba.triver.triver_shop.preload.ComponentJsPreLoadJob"));
            } catch (ClassNotFoundException e) {
                RVLogger.e("preload", e.getMessage());
            }

            try {
                PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE,
                        (Class) Class.forName("com.alibaba.triver.cannal_engine.preload.CanalResourcePreloadJob"));
            } catch (ClassNotFoundException e) {
                RVLogger.e("preload", e.getMessage());
            }

            // TSRPreloadJob is imported directly from the kit module, so it needs no reflective
            // lookup.
            PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CREATE_ACTIVITY, TSRPreloadJob.class);

            //预加载入口
            if (Triver.isMainProcess(context)) {
                ExtensionPoint.as(OnPreloadPoint.class).create().processCreatedPointPreload();
                ExtensionPoint.as(OnPreloadPoint.class).create().resourcePointPreload();
            }
            // Reached even when optional classes were missing, so those jobs are never retried by
            // a later call.
            initialized = true;
        }

    }

}
