/*
 * Loads the shared appx framework package into the global package pool and reads it back from
 * there. loadAppxToGlobal first checks a kill switch and confirms that an app model exists for the
 * fixed package id. It then makes sure the pool holds a PreloadAppxResource under that id,
 * creating and adding one if it does not. The two getters only read the pool, so they return null
 * until a PreloadAppxResource has been placed there.
 */
package com.alibaba.triver.preload.job.appx;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.triver.Triver;
import com.alibaba.triver.resource.PreloadAppxResource;
import com.alibaba.triver.utils.CommonUtils;

public class AppxLoader {

    /**
     * Returns null when preload is switched off, no app-info manager is registered, no model is
     * found or any exception is thrown. Otherwise it returns the pooled resource, which may be
     * newly created.
     */
    public static PreloadAppxResource loadAppxToGlobal() {
        try {
            if (CommonUtils.closeAppxPreload()){
                return null;
            }
            RVAppInfoManager rvAppInfoManager = RVProxy.get(RVAppInfoManager.class);
            if (rvAppInfoManager == null) {
                return null;
            }
            // Version "*" asks the manager for whatever version it has, not a fixed one.
            AppInfoQuery appInfoQuery = AppInfoQuery.make("66666692").version("*");
            AppModel appModel = rvAppInfoManager.getAppModel(appInfoQuery);
            if (appModel == null) {
                return null;
            }
            ResourcePackage resourcePackage = GlobalPackagePool.getInstance().getPackage("66666692");

            // Anything else stored under the id, including null, is replaced, so the casts below
            // cannot fail.
            if (!(resourcePackage instanceof PreloadAppxResource)) {
                resourcePackage = new PreloadAppxResource(new ResourceContext());
                GlobalPackagePool.getInstance().add(resourcePackage);
            }
            // The global current model is set only when the pooled package reports an app model.
            // The model stored is the one queried above, not the package's own.
            if (((PreloadAppxResource)resourcePackage).getAppModel() != null){
                Triver.currentAppxModel = appModel;
                RVLogger.d("CurrentAppx", "current Appx version is " + appModel.getAppVersion());
            }
            return (PreloadAppxResource) resourcePackage;
        } catch (Exception e) {
            RVLogger.e("AppxLoadUtils", "loadAppx2Global error", e);
        }
        return null;
    }

    public static PreloadAppxResource getGlobalAppxPackage(){
        ResourcePackage resourcePackage = GlobalPackagePool.getInstance().getPackage("66666692");
        if (resourcePackage instanceof PreloadAppxResource){
            return (PreloadAppxResource) resourcePackage;
        }
        return null;
    }

    /**
     * Null means the pool holds no PreloadAppxResource under the id. Otherwise this is the
     * package's own model, which can still be null.
     */
    public static AppModel getGlobalAppxModel(){
        ResourcePackage resourcePackage = GlobalPackagePool.getInstance().getPackage("66666692");
        if (resourcePackage instanceof PreloadAppxResource){
            return ((PreloadAppxResource) resourcePackage).getAppModel();
        }
        return null;
    }
}
