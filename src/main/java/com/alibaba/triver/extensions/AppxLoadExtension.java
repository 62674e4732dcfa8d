/*
 * Runs before each app load to make sure the global package pool holds a PreloadAppxResource under
 * id "66666692", then publishes that package's AppModel to Triver.currentAppxModel. A package of
 * any other type, or none, is replaced by a fresh one. An existing one is rebuilt when the
 * registered app info reports a different version and at most one app record exists.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.point.app.AppLoadInterceptorPoint;
import com.alibaba.ariver.integration.RVMain;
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

public class AppxLoadExtension implements AppLoadInterceptorPoint {
    @Override
    public void intercept(String s, Bundle bundle, Bundle bundle1, AppLoadResult appLoadResult) {

        ResourcePackage appxResPkg = GlobalPackagePool.getInstance().getPackage("66666692");
        if (!(appxResPkg instanceof PreloadAppxResource)) {
            appxResPkg = new PreloadAppxResource(new ResourceContext());
            GlobalPackagePool.getInstance().add(appxResPkg);
        }else {
            AppModel appxAppModel1 = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery("66666692"));
            if(appxAppModel1 != null) {
                AppModel appxAppModel2 = ((PreloadAppxResource) appxResPkg).getAppModel();
                if(appxAppModel2 != null && !TextUtils.equals(appxAppModel2.getAppVersion(), appxAppModel1.getAppVersion())) { //appx需要升级, 并且当前没有其他小应用在跑
                    // Null app records skip the rebuild, and the existing package is kept.
                    if (RVMain.getAppRecords() != null && RVMain.getAppRecords().size() <= 1) {
                        appxResPkg = new PreloadAppxResource(new ResourceContext());
                        GlobalPackagePool.getInstance().add(appxResPkg);
                    }
                }
            }
        }

        try {
            // The cast holds on every path, since each branch leaves a PreloadAppxResource in
            // appxResPkg; a null model leaves currentAppxModel unchanged.
            AppModel appModel = ((PreloadAppxResource)appxResPkg).getAppModel();
            if(appModel != null) {
                Triver.currentAppxModel = appModel;
                RVLogger.d("CurrentAppx", "current Appx version is "+appModel.getAppVersion());
            }
        }catch (Exception e) {
            RVLogger.e("AppxLoadExtension", "getAppxVersion error", e);
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
