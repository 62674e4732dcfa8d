/*
 * Runs the two start steps of the app info module. setUp is synchronized and guarded by a flag, so
 * the config init happens at most once per process however often it is called. start does no work
 * on the caller's thread: it only queues a refresh of expired cached app infos on the IO executor.
 */
package com.alibaba.triver.appinfo.core;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * The app info module's start, as the SDK's init runs it: setUp applies the app info config and
 * follows its changes (once), start refreshes the cached app infos that have expired, off the
 * calling thread.
 */
public class AppInfoCore {

    private static final String TAG = "AppInfoCore";

    /**
     * Volatile and set before the config init, so an init that throws is not tried again on a
     * later call.
     */
    private static volatile boolean sSetUp = false;

    public static synchronized void setUp() {
        if (sSetUp) {
            return;
        }
        sSetUp = true;
        AppInfoConfigManager.initAppInfoConfig(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    /**
     * Each call queues its own task on the IO executor and returns at once.
     */
    public static void start() {
        ExecutorUtils.execute(ExecutorType.IO, new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfoCache.resetAppInfo();
                } catch (Throwable e) {
                    RVLogger.e(TAG, "sync expired app infos error", e);
                }
            }
        });
    }
}
