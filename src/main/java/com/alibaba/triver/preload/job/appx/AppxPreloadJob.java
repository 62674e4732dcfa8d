/*
 * Preload job that loads the appx framework package into the global pool through AppxLoader.
 * preLoad and loadAppx ignore their arguments and return the loader's result, which is null when
 * loading is skipped or fails. The job is registered under the name "appx-preload".
 */
package com.alibaba.triver.preload.job.appx;

import com.alibaba.triver.kit.api.preload.annotation.AppxJob;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.resource.PreloadAppxResource;

import java.util.Map;

public class AppxPreloadJob implements IPreloadJob<PreloadAppxResource> {

    @Override
    @AppxJob(true)
    public PreloadAppxResource preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        return loadAppx(data, pointType);
    }

    @AppxJob(true)
    public PreloadAppxResource loadAppx(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        return AppxLoader.loadAppxToGlobal();
    }

    @Override
    public Class<PreloadAppxResource> getResultClazz() {
        return PreloadAppxResource.class;
    }

    @Override
    public String getJobName() {
        return "appx-preload";
    }
}
