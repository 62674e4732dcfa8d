/*
 * Schedules background refreshes of app and appx package info after a launch. updateOnIdle posts
 * one task to the idle executor. That task may start a forced asynchronous update of the app
 * itself, then requests a forced update of the appx id, and on the first unsynced run resets the
 * app info cache and prunes plugin data by a configured age. Both update paths handle success the
 * same way: take the model whose id matches the request and pass it to the ZCache proxy, when one
 * is registered, so only its remote disk pack is refreshed. Failures are logged and swallowed.
 */
package com.alibaba.triver.resource;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.triver.Triver;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IZCacheProxy;
import com.alibaba.triver.utils.CommonUtils;

import java.util.List;

public class AppUpdateChecker {

    /**
     * Extras given at construction. When null, the app update is skipped, but null is still
     * forwarded to the appx updater.
     */
    private String appId;
    private Bundle extras;

    public AppUpdateChecker(String appId, Bundle extras) {
        this.appId = appId;
        this.extras = extras;
    }

    /**
     * Returns at once. The work runs later as a Runnable on the executor registered for
     * ExecutorType.IDLE.
     */
    public void updateOnIdle() {
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The app update is tried only when at most one record exists for this id.
                    // With a list of 2 or more records only the appx and sync steps run.
                    List list = RVMain.getAppRecords(appId);
                    if (list == null || list.size() <= 1) {
                        updateAppAsync();
                    }
                    updateAppxSync();
                    // 数据未同步时, 同步一次并按缓存时间检查清理
                    if (!Triver.isDataSynced()) {
                        AppInfoCache.resetAppInfo();
                        Triver.setDataSynced(true);
                        // One maxCacheDay value drives both the app-info cache age and the plugin
                        // cache cleanup.
                        long maxCacheDay = CommonUtils.getCacheClearCheckTime();
                        AppInfoCache.updateMaxCacheSeconds(maxCacheDay);
                        PluginInfoCenter.clearUnusedCache(maxCacheDay);
                    }

                } catch (Exception e) {
                    // Any exception ends the task here, and the remaining steps of this run are
                    // skipped. For example, a failure in updateAppxSync also skips the sync block.
                    RVLogger.e("AppDestroyChecker", "onDestroyInMainProcess error", e);
                }
            }
        });
    }

    // async update app resources
    private void updateAppAsync() {
        try {
            // Nothing is requested without extras, or when the extras mark a mini-app debug
            // launch.
            if(this.extras == null || com.alibaba.triver.kit.api.utils.CommonUtils.isMiniAppDebug(this.extras)){
                return;
            }
            String appInfoStrategy = this.extras.getString("mainRequestStrategy");
            // Only the ASYNC_LOAD main request strategy triggers an update. Any other value,
            // including a missing key that reads as null, leaves the app untouched.
            if (AppInfoStrategy.ASYNC_LOAD.getName().equals(appInfoStrategy)) {
                // The request carries the "*" version, the force flag, ASYNC mode, the ONLINE
                // query scene and the same extras the updater is created with.
                UpdateAppParam updateAppParam = new UpdateAppParam(appId, "*");
                updateAppParam.setForce(true);
                updateAppParam.setUpdateMode(UpdateMode.ASYNC);
                updateAppParam.setQueryScene(AppInfoScene.ONLINE);
                updateAppParam.setExtras(this.extras);

                // A null updater drops the request without logging.
                IAppUpdater updater = AppUpdaterFactory.createUpdater(appId, this.extras);
                if (updater != null) {

                    updater.updateApp(updateAppParam, new UpdateAppCallback() {
                        @Override
                        public void onSuccess(List<AppModel> appModels) {
                            // Only the first model whose id equals appId is used. A non-null list
                            // without a match is logged as an error, while a null list is ignored
                            // silently.
                            AppModel appModel = null;
                            if (appModels != null) {
                                for (AppModel item : appModels) {
                                    if (TextUtils.equals(appId, item.getAppId())) {
                                        appModel = item;
                                        break;
                                    }
                                }

                                if (appModel != null) {
                                    RVLogger.d("AriverTriver:AppInfoCenter", appId + " async update success!");
                                    // The proxy lookup can yield null, and the pack refresh is
                                    // then skipped even though the update succeeded.
                                    IZCacheProxy proxy = RVProxy.get(IZCacheProxy.class, true);
                                    if (proxy != null) {
                                        proxy.updatePackRemoteDiscOnly(appModel);
                                    }
                                } else {
                                    RVLogger.e("AriverTriver:AppInfoCenter", appId + " async update error!");
                                }
                            }
                        }

                        @Override
                        public void onError(UpdateAppException exception) {
                            RVLogger.e("AriverTriver:AppInfoCenter", appId + " async update error!", exception);
                        }
                    });
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppInfoCenter", appId + " async update error!", e);
        }
    }

    /**
     * Requests a forced appx update unless the remote switch closes it, or the cached strategy for
     * that id is NONE. A null strategy is not NONE, so the update still runs.
     */
    private void updateAppxSync() {
        if (TROrangeController.closeAppxUpdate()) {
            return;
        }
        AppInfoStrategy appxInfoStrategy = AppInfoCache.getAppInfoStrategy("66666692", "*");
        if (appxInfoStrategy != null) {
            RVLogger.d("AriverTriver:appInfoCenter", "appxInfoStrategy:" + appxInfoStrategy.getName());
        }
        if (appxInfoStrategy != AppInfoStrategy.NONE) {
            //强制更新appx
            String appxId = "66666692";
            UpdateAppParam appxParam = new UpdateAppParam(appxId, "*");
            appxParam.setForce(true);
            appxParam.setExtras(this.extras);
            // SYNC_FORCE is used here, unlike the ASYNC mode of the app path, and no query scene
            // is set. A missing updater is logged as an error rather than ignored.
            appxParam.setUpdateMode(UpdateMode.SYNC_FORCE);
            IAppUpdater appxUpdater = AppUpdaterFactory.createUpdater(appxId, this.extras);
            if (appxUpdater == null) {
                RVLogger.e("AriverRes:ResourceUtils", "cannot find app updater for " + appxId + "!!!");
            } else {
                appxUpdater.updateApp(appxParam, new UpdateAppCallback() {
                    @Override
                    public void onSuccess(List<AppModel> appModels) {
                        AppModel appModel = null;
                        if (appModels != null) {
                            for (AppModel item : appModels) {
                                if (TextUtils.equals(appxId, item.getAppId())) {
                                    appModel = item;
                                    break;
                                }
                            }
                            if (appModel != null) {
                                RVLogger.d("AriverTriver:appInfoCenter", "appx async update success!");
                                IZCacheProxy proxy = RVProxy.get(IZCacheProxy.class, true);
                                if (proxy != null) {
                                    proxy.updatePackRemoteDiscOnly(appModel);
                                }
                            } else {
                                RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!");
                            }
                        }
                    }

                    @Override
                    public void onError(UpdateAppException exception) {
                        // Only the fixed message is logged; the exception itself is not passed on.
                        RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!");
                    }
                });
            }
        }
    }
}
