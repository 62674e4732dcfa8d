/*
 * Provides the appx preload resource for the scheduler: preLoad hands off to loadPackage, which
 * returns the package already held in the global package pool under a fixed id when it is a
 * PreloadAppxResource, and otherwise builds a new one and adds it to the pool.
 */
package com.alibaba.triver.open.preload;

import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.triver.kit.api.preload.annotation.AppxJob;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.resource.PreloadAppxResource;

import java.util.Map;

public class AppxPreloadJob implements IPreloadJob {
    @AppxJob(true)
    @Override
    public Object preLoad(Map param, PreloadScheduler.PointType pointType) {
        return loadPackage(param, pointType);
    }

    @Override
    public Class<PreloadAppxResource> getResultClazz() {
        return PreloadAppxResource.class;
    }

    @Override
    public String getJobName() {
        return "appx-preload-open";
    }

    @AppxJob(true)
    public PreloadAppxResource loadPackage(Map<String, Object> param, PreloadScheduler.PointType pointType) {

        PreloadAppxResource preloadAppxResource = null;
        ResourcePackage resourcePackage = GlobalPackagePool.getInstance().getPackage("66666692");
        // A missing package gives null here, so it takes the create branch, as does a package of
        // any other type.
        if (resourcePackage instanceof PreloadAppxResource) {
            preloadAppxResource = (PreloadAppxResource) resourcePackage;
        } else {
            ResourceContext resourceContext = new ResourceContext();
            // Each new resource gets its own fresh ResourceContext.
            preloadAppxResource = new PreloadAppxResource(resourceContext);
            GlobalPackagePool.getInstance().add(preloadAppxResource);
        }
        return preloadAppxResource;
    }


}
