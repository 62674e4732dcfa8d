/*
 * Preload job that returns the global appx package, loading it into the global pool only when none
 * is there yet.
 */
package com.alibaba.triver.preload.job.app;

import com.alibaba.triver.kit.api.preload.annotation.AppxJob;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.preload.job.appx.AppxLoader;
import com.alibaba.triver.resource.PreloadAppxResource;

import java.util.Map;

/**
 * When an app is created, makes sure the appx framework is in the global pool. The process-create
 * preload runs only in the main process, so an app in a sub process gets its appx here; where it is
 * already pooled, that package is returned as it is.
 */
public class AppCreatePreloadJob implements IPreloadJob<PreloadAppxResource> {

    @Override
    @AppxJob(true)
    public PreloadAppxResource preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // A package already in the pool is returned as it is, so only the first app create in a
        // process pays for loading it.
        PreloadAppxResource appx = AppxLoader.getGlobalAppxPackage();
        if (appx != null) {
            return appx;
        }
        // Otherwise the result is whatever loadAppxToGlobal gives, and that package is then the
        // pooled one later calls return.
        return AppxLoader.loadAppxToGlobal();
    }

    @Override
    public Class<PreloadAppxResource> getResultClazz() {
        return PreloadAppxResource.class;
    }

    @Override
    public String getJobName() {
        return "app-create-preload";
    }
}
