/*
 * Static entry point for app-info work that forwards each call to one shared
 * AppInfoCenterInternal, so every caller in the process works against the same state. Most methods
 * are marked for worker threads. requestAppInfo is the only one that checks the calling thread,
 * and it picks the async path when called on the main looper.
 */
package com.alibaba.triver.appinfo.core;

import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;

import java.util.List;

/**
 * {"path":"com.alibaba.triver.appinfo.core.AppInfoCache","description":"请求AppInfo对外接口"}
 **/
public class AppInfoCache {
    /**
     * Created once at class load and used by every static method here; nothing reassigns it.
     */
    private static AppInfoCenterInternal internal = new AppInfoCenterInternal();

    @WorkerThread
    public static void updateLoadSeconds(long maxSyncSeconds, long maxAsyncSeconds) {
        internal.setMaxSyncAndAsyncTime(maxSyncSeconds, maxAsyncSeconds);
    }

    @WorkerThread
    public static long getMaxAsyncSeconds() {
        AcceleratorConfig acceleratorConfig = AppInfoStorage.getInstance().getAcceleratorConfig();
        if (null != acceleratorConfig) {
            // Divides by 1000 to get the seconds this method returns, e.g. a stored 3600000 gives
            // 3600.
            return acceleratorConfig.getMaxAsyncTime() / 1000L;
        }
        // Fallback when no accelerator config is stored: 1800 seconds, i.e. 30 minutes.
        return 1800L;
    }

    @WorkerThread
    public static void updateImportantList(List<AcceleratorConfig.ConfigItem> configItems) {
        internal.setImportantConfig(configItems);
    }

    @WorkerThread
    public static void resetAppInfo() {
        internal.syncExpiredAppInfos();
    }

    /**
     * 请求AppInfo
     *
     * @param requestParam
     * @param callback
     */
    public static void requestAppInfo(final AppRequestParams requestParam, final AppInfoCallback callback) {
        // Comparing loopers detects the main thread; there the async variant is used, while any
        // other thread runs the worker path directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            internal.requestAppInfoAsync(requestParam, callback);
        } else {
            requestAppInfoOnWorker(requestParam, callback);
        }
    }

    /**
     * 请求app信息
     *
     * @param requestParam
     * @param callback
     */
    @WorkerThread
    public static void requestAppInfoOnWorker(final AppRequestParams requestParam, final AppInfoCallback callback) {
        internal.requestAppInfo(requestParam, callback);
    }

    @WorkerThread
    public static AppInfoStrategy getAppInfoStrategy(String appId, String version) {
        return internal.getLoadStrategy(appId, version);
    }

    /**
     * 获取app数据
     *
     * @param appId
     * @param version
     * @param errorCode
     * @return
     */
    @WorkerThread
    public static AppModel getAppModel(String appId, String version, final String errorCode) {
        return internal.getAppInfo(appId, version, errorCode);
    }

    /**
     * 清理资源
     *
     * @param cacheSeconds
     */
    @WorkerThread
    public static void updateMaxCacheSeconds(long cacheSeconds) {
        // The age limit is passed on in seconds; what counts as unused is decided inside the
        // internal center.
        internal.clearUnusedCache(cacheSeconds);
    }

    @WorkerThread
    public static void clearAppInfo() {
        internal.clearCache();
    }
}
