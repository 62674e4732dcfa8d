/*
 * Plugin operations are answered here: plugin metadata is stored in and read from
 * PluginInfoCenter, while availability, download and install-path questions go to the injected
 * PluginResourceDelegate. Each delegate-backed method first checks for a null delegate and fails
 * early. downloadPlugins filters out plugins already on disk and starts the remaining downloads
 * asynchronously. It then blocks on a latch that is counted down once per plugin, and merges the
 * outcomes into a single success or failure on the caller's callback.
 */
package com.alibaba.triver.resource;

import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BasicPluginResourceManager implements RVPluginResourceManager {

    private static final String TAG = "AriverTriver:PluginInfoCenter";

    /**
     * Set once in the constructor and may be null, which every delegate-backed method checks
     * first.
     */
    private PluginResourceDelegate delegate;

    public BasicPluginResourceManager(PluginResourceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void savePluginModelList(List<PluginModel> pluginModelList) {
        // A null list is ignored; otherwise each model is saved one at a time.
        if (pluginModelList != null) {
            for (PluginModel plugin:pluginModelList) {
                PluginInfoCenter.savePluginInfo(plugin);
            }
        }
    }

    @Override
    public PluginModel getRequiredPlugin(String appId, String requiredPlugin) {
        return PluginInfoCenter.getPluginInfo(appId, requiredPlugin);
    }

    @Override
    public boolean isAvailable(final List<PluginModel> pluginsToInvoke) {
        if (delegate == null) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "delegate is null");
            return false;
        }
        // Stays true only if every plugin is available, so an empty list returns true; the loop
        // stops at the first missing plugin.
        boolean isDownloaded = true;
        for (int i = 0; i < pluginsToInvoke.size(); i++) {
            boolean isPluginAvailable = delegate.isAvailable(pluginsToInvoke.get(i));
            if (!isPluginAvailable) {
                isDownloaded = false;
                break;
            }
        }
        return isDownloaded;
    }

    @Override
    public void downloadPlugins(final List<PluginModel> modelsToDownload, final PluginDownloadCallback callback) {
        if (delegate == null) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "delegate is null");
            // A missing delegate is reported once, as code 3 with inner error.
            callback.onFailed(3, "inner error");
            return;
        }

        // An empty request list returns without calling the callback at all, unlike the
        // all-present case below, which reports success.
        if (modelsToDownload.size() == 0) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "downloadApp but no plugin model.");
            return;
        }

        // Only plugins whose directories do not already exist are downloaded.
        final List<PluginModel> models = new ArrayList<>();
        for (int i = 0; i < modelsToDownload.size(); i++) {
            boolean isDownloaded = delegate.isAvailable(modelsToDownload.get(i));
            if (!isDownloaded) {
                models.add(modelsToDownload.get(i));
            }
        }

        // Every requested plugin is already present, so success is reported without starting any
        // download.
        if (models.size() <= 0) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "we should have at least one plugin modle.");
            callback.onSuccess();
            return;
        }

        // Holds one count per plugin to download; each onPluginLoaded or onPluginError call
        // releases one.
        final CountDownLatch countDownLatch = new CountDownLatch(models.size());
        // The per-plugin callbacks may run on executor threads, so this flag is atomic. Once a
        // failure has been reported, the flag suppresses the final timeout or success report.
        final AtomicBoolean hasFailed = new AtomicBoolean(false);

        final PluginUpdateCallback callBack = new PluginUpdateCallback() {

            @Override
            public void onPluginLoaded(final PluginModel plugin) {
                // plugin has been downloaded.
                countDownLatch.countDown();
            }

            @Override
            public void onPluginError(final PluginModel plugin, final int errorCode,
                    final String message) {
                // plugin download failed
                callback.onSingleFailed(plugin, errorCode, message);
                hasFailed.set(true);
                // onFailed is sent once for each failing plugin, so two failures reach the caller
                // twice; the final branches check hasFailed so they add nothing more.
                callback.onFailed(1, plugin.getAppId() +" download failed");
                countDownLatch.countDown();
            }
        };

        for (int i = 0; i < models.size(); i++) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "Start http download plugin, url = " + models.get(i).getPackageUrl());
            // With BasicPluginResourceDelegateImpl, downloadAppAsync only queues the work and
            // returns, so the two perf logs bracket the queuing, not the transfer.
            delegate.downloadAppAsync(models.get(i), callBack);
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Download", "End http download plugin, url = " + models.get(i).getPackageUrl());
        }

        try {
            // Waits up to 15 seconds for all plugins together. Example: with two plugins where one
            // fails and one succeeds, completed is true and hasFailed is true, so only the earlier
            // onFailed(1, ...) reaches the caller.
            boolean completed = countDownLatch.await(15000L, TimeUnit.MILLISECONDS);
            if (!completed) {
                // A timeout is reported as code 2 only if no plugin failure has already been sent.
                if (!hasFailed.get()) {
                    callback.onFailed(2, "request timeout");
                }
            } else if (!hasFailed.get()) {
                callback.onSuccess();
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported the same way as a timeout.
            if (!hasFailed.get()) {
                callback.onFailed(2, "request timeout");
            }
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void installPlugins(final List<PluginModel> plugin2Install,
            @Nullable final PluginInstallCallback callback) {

        if (delegate == null) {
            if (callback != null) {
                callback.onFailed(2, "delegate is null");
            }
            return;
        }
        // No work happens here: each plugin is paired with its delegate-computed path, and success
        // is reported for the whole list whether or not those directories exist.
        List<Pair<PluginModel, String>> list = new ArrayList<>();
        for (int i = 0; i < plugin2Install.size(); i++) {
            String installPath = delegate.getInstallPath(plugin2Install.get(i));
            list.add(Pair.create(plugin2Install.get(i), installPath));
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    @Override
    public String getInstallPath(PluginModel plugin2Install) {
        if (delegate == null) {
            RVLogger.e(RVLogger.makeLogTag("TriverRes"), "delegate is null");
            return null;
        }

        // Forwards to the delegate, which for BasicPluginResourceDelegateImpl returns null when
        // the package URL is missing.
        return delegate.getInstallPath(plugin2Install);
    }
}
