/*
 * Main app packages are checked, downloaded over HTTP, unpacked and deleted here, with all
 * directories derived from the app's package URL via ZCachePackageUtils. isAvailable, isDownloaded
 * and installApp all reduce to whether the app directory for that URL exists, so installing only
 * confirms that downloadApp has already unpacked the package. downloadApp queues one transfer and
 * reports its outcome to the PackageDownloadCallback from inside the transport callback. Each
 * failure path logs to RVMonitor, tracks the result with ResourceStatTracker and commits a package
 * launch stage through reportPackageStatus.
 */
package com.alibaba.triver.resource;

import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.io.ZipUtils;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageDownloadCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.ZCachePackageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class BasicResourceManager implements RVResourceManager {

    private static final String TAG = "ResourceManager";

    @Override
    public boolean isAvailable(AppModel appModel) {
        // A missing model, app info or package URL counts as not available.
        if (appModel == null || appModel.getAppInfoModel() == null ||
            TextUtils.isEmpty(appModel.getAppInfoModel().getPackageUrl())) {
            return false;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        File appDir = new File(ZCachePackageUtils.getAppDir(context),
            ZCachePackageUtils.getPackageDirName(appModel.getAppInfoModel().getPackageUrl()));
        // Only the existence of the directory is tested; its contents are not inspected.
        return appDir.exists();
    }

    @Override
    public boolean isDownloaded(AppModel appModel) {
        // Here, downloaded and available mean the same thing.
        return isAvailable(appModel);
    }

    @Override
    public void downloadApp(final AppModel appModel, boolean sync,
            @Nullable final PackageDownloadCallback callback) {

        // The start is logged before the null checks, so it is recorded even for calls that return
        // immediately.
        RVProxy.get(RVMonitor.class).flowLog("START_DOWNLOAD_APP",
            "http",
            "Package",
            appModel != null ? appModel.getAppId() : null, null, null);

        // Without a callback nothing is downloaded, because the result could not be reported.
        if (callback == null || appModel == null || appModel.getAppInfoModel() == null) {
            return;
        }

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "Start http download app, url = " + appModel.getAppInfoModel().getPackageUrl());
        // Allows up to three attempts, but an attempt returns as soon as addDownload accepts the
        // request. Only a throwable raised while building or queuing the request leads to another
        // try.
        for (int i = 3; --i >= 0;) {
            RVTransportService transportService = RVProxy.get(RVTransportService.class);
            RVDownloadRequest request = new RVDownloadRequest();
            request.setDownloadUrl(appModel.getAppInfoModel().getPackageUrl());
            Application applicationContext =
                RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            // The archive is saved under the app directory and later unpacked to the app install
            // path.
            request.setDownloadDir(ZCachePackageUtils.getAppDir(applicationContext));

            try {
                // Logs attempt 1, 2 or 3, computed as 3 - i.
                RVLogger.d(RVLogger.makeLogTag("TriverRes"), "download basic resource the " + (3 - i) + " time(s).");
                // The outcome arrives later through this callback, and downloadApp may already
                // have returned by then.
                transportService.addDownload(request, new RVDownloadCallback() {
                    @Override
                    public void onPrepare(final String s) {

                    }

                    @Override
                    public void onProgress(final String s, final int i) {

                    }

                    @Override
                    public void onCancel(final String s) {
                        if (null != callback) {
                            RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_FAILED",
                                "cancel",
                                s,
                                appModel.getAppId(), null, null);
                            // A cancel is reported with error code 0 and the transport's message.
                            callback.onFailed(appModel.getAppInfoModel().getPackageUrl(),
                                    0, s);
                            ResourceStatTracker.trackAppStat(appModel, false, false, "");
                            reportPackageStatus(appModel);
                        }
                    }

                    @Override
                    public void onFinish(@Nullable final String savePath) {
                        // If the saved file cannot be opened, zin stays null and execution ends in
                        // the logging branch below.
                        File zipFile = new File(savePath);
                        FileInputStream zin = null;
                        try {
                            zin = new FileInputStream(zipFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (zin != null) {

                            String unzipPath = ZCachePackageUtils.getAppInstallPath(appModel.getAppInfoModel().getPackageUrl());
                            // Unpacks into the install path derived from the package URL, which is
                            // the same path getInstallPath returns.
                            ZipUtils.unZip(zin, unzipPath);

                            if (callback != null) {
                                RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_SUCCESS",
                                    "http",
                                    "Package",
                                    appModel.getAppId(), null, null);
                                // The caller receives the unpack directory, not the archive path.
                                callback.onFinish(unzipPath);
                                ResourceStatTracker.trackAppStat(appModel, true, false, "");
                            }
                            // The archive is only marked for deletion when the JVM exits.
                            zipFile.deleteOnExit();
                        } else {
                            RVLogger.e(TAG, "download error");
                        }
                    }

                    @Override
                    public void onFailed(final String s, final int i, final String s1) {
                        if (null != callback) {
                            RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_FAILED",
                                String.valueOf(i),
                                s1,
                                appModel.getAppId(), null, null);
                            // The transport's error code and message are passed through unchanged.
                            callback.onFailed(appModel.getAppInfoModel().getPackageUrl(), i, s1);
                            ResourceStatTracker.trackAppStat(appModel, false, false, "");
                            reportPackageStatus(appModel);
                        }
                    }
                });

                // The request was queued, so the method returns without further attempts; the
                // finally block still logs the end stage.
                return;
            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
                RVLogger.e(TAG, "io is wrong");
            } finally {
                // Runs for every attempt, so an attempt that throws logs the end stage before the
                // next try.
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "End http download app");
            }
        }
        // Reached only after all three attempts threw; the failure is reported with code 1 and the
        // message three times over.
        if (null != callback) {
            RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_APP_FAILED",
                "three times over",
                "Package",
                appModel.getAppId(), null, null);
            callback.onFailed(appModel.getAppInfoModel().getPackageUrl(),
                1,
                "three times over");
            ResourceStatTracker.trackAppStat(appModel, false, false, "");
            reportPackageStatus(appModel);
        }
    }

    @Override
    public void deleteDownloadPackage(final AppModel appModel) {
        if (appModel == null) {
            return;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (appModel.getAppInfoModel() != null) {
            // Removes the main package stored for this URL.
            ZCachePackageUtils.deleteAppPackage(context, appModel.getAppInfoModel().getPackageUrl());
        }
        if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
            List<PluginModel> pluginModelList = appModel.getAppInfoModel().getPlugins();
            // Each plugin listed in the app info also has its plugin directory deleted, using the
            // same plugin dir plus package dir name rule as BasicPluginResourceDelegateImpl.
            for (int j = 0; j < pluginModelList.size(); j++) {
                File pluginDir = new File(
                    ZCachePackageUtils.getPluginDir(context),
                    ZCachePackageUtils.getPackageDirName(pluginModelList.get(j).getPackageUrl()));
                FileUtils.delete(pluginDir); // delete plugin resource when delete main resource
                RVLogger.d(RVLogger.makeLogTag("TriverRes"), "deleteDownloadPackage plugin :"+pluginModelList.get(j).getAppId());
            }
        }
        RVLogger.d(RVLogger.makeLogTag("TriverRes"), "deleteDownloadPackage main res :"+appModel.getAppId());
    }

    @Override
    public void installApp(final AppModel appModel, @Nullable PackageInstallCallback callback) {
        // A missing package URL fails before any file check. If a callback is given, a failed
        // package stage is also committed.
        if (appModel == null || appModel.getAppInfoModel() == null || TextUtils.isEmpty(appModel.getAppInfoModel().getPackageUrl())) {
            if (callback != null) {
                callback.onResult(false, "cannot get packageUrl");
                RVProxy.get(RVMonitor.class).flowLog("INSTALL_APP_FAILED", "use http cannot get packageUrl", "Package", appModel != null ? appModel.getAppId() : null, null, null);
                reportPackageStatus(appModel);
            }
            return;
        }

        // With no callback nothing is checked or logged, since the result would have nowhere to
        // go.
        if (callback != null) {
            Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            File appFile = new File(ZCachePackageUtils.getAppDir(context),
                ZCachePackageUtils.getPackageDirName(appModel.getAppInfoModel().getPackageUrl()));
            // Success depends only on the download step having already unpacked the app directory;
            // nothing is installed here.
            if (appFile.exists()) {
                RVProxy.get(RVMonitor.class).flowLog("INSTALL_APP_SUCCESS", "use http", "Package", appModel.getAppId(), null, null);
            } else {
                RVProxy.get(RVMonitor.class).flowLog("INSTALL_APP_FAILED", "use http", "Package", appModel.getAppId(), null, null);
                reportPackageStatus(appModel);
            }
            // The boolean is the directory check, and the message is the absolute app directory
            // path, even on failure.
            callback.onResult(appFile.exists(), appFile.getAbsolutePath());
        }
    }

    @Override
    @Nullable
    public String getInstalledAppVersion(String appId) {
        // No installed version is tracked, so this always returns null.
        return null;
    }

    @Override
    public void deleteInstallStatus(String appId) {
    }

    /**
     * Commits the package stage of the launch to the app monitor.
     */
    private void reportPackageStatus(AppModel model){
        // An exception thrown while building or committing the record is caught and only logged,
        // so it does not propagate to the download or install caller.
        try{
            String appId = null;
            String version = null;
            String developVersion = null;
            String templateId = null;

            // A null model still commits a record, with all identifiers left null.
            if (model != null){
                appId = model.getAppId();
                version = model.getAppVersion();
                developVersion = model.getAppInfoModel().getDeveloperVersion();
                if (model.getAppInfoModel().getTemplateConfig() != null){
                    templateId = model.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }

            // Every caller reaches this on a failure path, and each commit records the package
            // stage with status 0.0.
            TriverLaunchPointer triverLaunchPointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setVersion(version)
                    .setDeveloperVersion(developVersion)
                    .setTemplateId(templateId)
                    .setStage("package")
                    .setStatus(0.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);
        }catch (Exception e){
            RVLogger.w(TAG, e.getMessage());
        }
    }

    @Override
    public String getInstallPath(AppModel appModel) {
        // Uses the same install path that the download step unpacks into.
        return ZCachePackageUtils.getAppInstallPath(appModel.getAppInfoModel().getPackageUrl());
    }

}
