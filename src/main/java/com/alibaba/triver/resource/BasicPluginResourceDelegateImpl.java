/*
 * Plugin packages are checked, downloaded, unpacked and located on disk here, with every directory
 * derived from the plugin's package URL through ZCachePackageUtils. isAvailable and getInstallPath
 * build the same path (plugin dir plus package dir name), so a plugin counts as available exactly
 * when the directory getInstallPath reports exists. downloadApp blocks the calling thread while
 * the transport service fetches the archive, then unzips it to the plugin install path.
 * downloadAppAsync runs that same blocking call on the URGENT_DISPLAY executor and reports the
 * result through a PluginUpdateCallback.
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
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.utils.ZCachePackageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BasicPluginResourceDelegateImpl implements PluginResourceDelegate {

    @Override
    public boolean isAvailable(final PluginModel model) {
        // A null model or an empty package URL yields false, so no path is ever built from a
        // missing URL.
        if (model == null || TextUtils.isEmpty(model.getPackageUrl())) {
            return false;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // The directory name comes only from the package URL, so two models sharing a URL map to
        // the same directory.
        File pluginDir = new File(ZCachePackageUtils.getPluginDir(context),
            ZCachePackageUtils.getPackageDirName(model.getPackageUrl()));
        return pluginDir.exists();
    }

    @Override
    public String downloadApp(final PluginModel model) {
        // Failure is signalled by an empty string, not null; downloadAppAsync tests the result
        // with TextUtils.isEmpty, which treats both alike.
        if (model == null) {
            return "";
        }

        // i counts down 2, 1, 0, giving at most three attempts, which the log line reports as
        // attempt 1, 2 and 3 via 3 - i. Any attempt that does not return falls through to the next
        // one.
        for (int i = 3; --i >= 0;) {
            RVTransportService transportService = RVProxy.get(RVTransportService.class);
            RVDownloadRequest request = new RVDownloadRequest();
            request.setDownloadUrl(model.getPackageUrl());
            Application applicationContext =
                RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            // The archive is saved under the app directory, but it is unpacked later into the
            // plugin install path.
            request.setDownloadDir(ZCachePackageUtils.getAppDir(applicationContext));

            try {
                // Each attempt gets its own latch and result map, so a late callback from an
                // earlier attempt releases and fills only that attempt's objects.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // The anonymous callback cannot assign a local variable, so the saved path is
                // handed back through this map, keyed by app id.
                final Map<String, String> downloadPathArr = new HashMap<>();
                RVLogger.d(RVLogger.makeLogTag("TriverRes"),
                    "plugin download resource the " + (3 - i) + " time(s).");
                // Each terminal callback (cancel, finish, failed) counts the latch down once, so
                // the waiting thread wakes on whichever arrives first.
                transportService.addDownload(request, new RVDownloadCallback() {
                    @Override
                    public void onPrepare(final String s) {

                    }

                    @Override
                    public void onProgress(final String s, final int i) {

                    }

                    @Override
                    public void onCancel(final String s) {
                        RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_PLUGIN_CANCELED",
                            "0",
                            s,
                            model.getAppId(), null, null);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFinish(@Nullable final String savePath) {
                        countDownLatch.countDown();
                        downloadPathArr.put(model.getAppId(), savePath);
                    }

                    @Override
                    public void onFailed(final String s, final int i, final String s1) {
                        RVProxy.get(RVMonitor.class).flowLog("DOWNLOAD_PLUGIN_FAILED",
                            String.valueOf(i),
                            s1,
                            model.getAppId(), null, null);
                        countDownLatch.countDown();
                    }
                });

                // Waits at most 15 seconds. The boolean result is not checked, so a timeout shows
                // up only as the map still lacking a path.
                countDownLatch.await(15000L, TimeUnit.MILLISECONDS);
                String downloadpath = downloadPathArr.get(model.getAppId());
                // Only a non-empty saved path leads to unzipping; after a cancel, failure or
                // timeout the path is absent, and the attempt is logged and retried.
                if (!TextUtils.isEmpty(downloadpath)) {
                    File zipFile = new File(downloadpath);
                    FileInputStream zin = new FileInputStream(zipFile);
                    if (zin != null) {
                        String unzipPath = ZCachePackageUtils.getPluginInstallPath(model.getPackageUrl());
                        ZipUtils.unZip(zin, unzipPath);
                        // The downloaded archive is only marked for deletion when the JVM exits;
                        // it is not removed now.
                        zipFile.deleteOnExit();
                        // On success, the method returns the unpack directory from
                        // getPluginInstallPath and ends the retry loop.
                        return unzipPath;
                    }
                }
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "download error");
            } catch (InterruptedException e) {
                RVLogger.w(Log.getStackTraceString(e));
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "io is wrong");
            } catch (IOException e) {
                RVLogger.w(Log.getStackTraceString(e));
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "io is wrong");
            } catch (Throwable e) {
                RVLogger.w(Log.getStackTraceString(e));
                RVLogger.e(RVLogger.makeLogTag("TriverRes"), "io is wrong");
            }
        }
        // Reached only after all three attempts have failed.
        return "";
    }

    @Override
    public String downloadAppAsync(final PluginModel model, final PluginUpdateCallback callback) {
        // The blocking download runs on the URGENT_DISPLAY executor, so the callback fires on that
        // executor's thread, not the caller's.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT_DISPLAY).execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(downloadApp(model))) {
                    // Every empty result is reported as error code 1 and tracked as HTTP_FAILED,
                    // whether the cause was a cancel, a timeout or an unzip error.
                    callback.onPluginError(model, 1
                            , "basic download failed");
                    ResourceStatTracker.trackPluginStat(model, false, false, "", "", "HTTP_FAILED");
                } else {
                    callback.onPluginLoaded(model);
                    ResourceStatTracker.trackPluginStat(model, true, false, "", "", "");
                }
            }
        });
        // Always null; the outcome arrives only through the callback.
        return null;
    }

    @Override
    public String getInstallPath(PluginModel model) {
        // For a null model or an empty package URL, null is returned instead of a path.
        if (model == null || TextUtils.isEmpty(model.getPackageUrl())) {
            return null;
        }
        Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        File pluginDir = new File(ZCachePackageUtils.getPluginDir(context),
            ZCachePackageUtils.getPackageDirName(model.getPackageUrl()));
        return pluginDir.getAbsolutePath();
    }
}
