/*
 * At process start, walks the configured app id list and starts a package download for each app
 * whose stored info exists and whose package is not downloaded yet. Outcomes only reach the log.
 */
package com.alibaba.triver.preload.job.launch;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageDownloadCallback;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * At process create, prepares the launch of the apps in the pkgPreloadList config (app ids): the package of each app
 * whose app info is stored and whose package is not downloaded yet is downloaded, so its next start finds it. Off when
 * enablePkgPreload is "false". It keeps no result.
 */
public class ProcessCreatePreloadJob implements IPreloadJob<Void> {
    private static final String TAG = "AriverTriver:ProcessCreatePreloadJob";

    @Override
    public Void preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        if (!TROrangeController.enablePkgPreload()) {
            return null;
        }
        JSONArray appIds = TROrangeController.getPkgPreloadList();
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
        // Example: for the list ["a", "b"], where "a" has no stored info and "b" is stored but not
        // downloaded, only b's package is requested.
        for (int i = 0; i < appIds.size(); i++) {
            // Each id is looked up with the version argument "*".
            AppInfoDao appInfoDao = AppInfoStorage.getInstance().getAppInfo(appIds.getString(i), "*");
            final AppModel appModel = appInfoDao != null ? appInfoDao.appInfo : null;
            // Without stored app info there is no AppModel to download. A package already
            // downloaded is skipped too.
            if (appModel == null || resourceManager.isDownloaded(appModel)) {
                continue;
            }
            // Finish and failure are only logged under the app id; nothing is retried, and the
            // job's result does not depend on them.
            resourceManager.downloadApp(appModel, false, new PackageDownloadCallback() {
                @Override
                public void onFinish(String installPath) {
                    RVLogger.d(TAG, "package of " + appModel.getAppId() + " preloaded");
                }

                @Override
                public void onFailed(String url, int errorCode, String errorMsg) {
                    RVLogger.e(TAG, "package preload of " + appModel.getAppId() + " failed: " + errorCode + " " + errorMsg);
                }
            });
        }
        return null;
    }

    @Override
    public Class<Void> getResultClazz() {
        return null;
    }

    @Override
    public String getJobName() {
        return "process-create-preload";
    }
}
