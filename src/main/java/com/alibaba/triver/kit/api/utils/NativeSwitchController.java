/*
 * Maps debug system properties to feature switches for preloading, worker and rendering options.
 * Almost every switch goes through readConfigByKey, which returns false unless the master
 * nativeSwitch property was "true" when the class loaded. Past that gate, the all-optimization
 * property turns on eight of the preload and worker switches at once, while the others each follow
 * only their own property. A missing property counts as false.
 */
package com.alibaba.triver.kit.api.utils;

public class NativeSwitchController {
    public static final String RENDER_PRELOAD = "debug.tb.renderPreload";
    public static final String WORKER_PRELOAD = "debug.tb.workerPreload";
    public static final String WORKER_CODE_PRELOAD = "debug.tb.workerCodePreload";
    public static final String PREFETCH_JS_EXE = "debug.tb.prefetchJsExecute";
    public static final String ALL_OPTIMIZATION = "debug.tb.allOptimization";
    public static final String ENABLE_NATIVE_SWITCH = "debug.tb.nativeSwitch";

    public static final String JSI_WORKER = "debug.tb.jsiWorker";
    public static final String TB_VIDEO = "debug.tb.tbVideo";
    public static final String DATA_PRELOAD = "debug.tb.dataPreload";
    public static final String SHOP_WORKER = "debug.tb.swPreload";
    public static final String SHOP_WORKER_PLUGIN = "debug.tb.swPreloadPL";

    public static final String RENDER_TEMPLATE_SNAPSHOT_POST = "debug.tb.rtsp";
    public static final String RENDER_TEMPLATE_SNAPSHOT_IN_RENDER_ENABLE = "debug.tb.trsire";

    public static final String PRE_EXE_INDEX_JS = "debug.tb.preExeIndexJs";
    public static final String ENABLE_NSR_PRELOAD = "debug.tb.nsrPreload";
    public static final String RELEASE_FORCE_LOG_ERROR = "debug.tb.releaseLogError";
    /**
     * Read once at class initialization, so a later change to the property has no effect within
     * the same process.
     */
    public static boolean ENABLE_NATIVE = SystemProperties.getBooleanValue(ENABLE_NATIVE_SWITCH, "false");

    /**
     * Still behind the master gate, so it returns false whenever ENABLE_NATIVE is false.
     */
    public static boolean enableAllPerformanceOptimization() {
        return readConfigByKey(ALL_OPTIMIZATION, "false");
    }

    public static boolean enableShopWorkerPreload() {
        // The all-optimization switch is checked first, and this feature's own key is read only
        // when that switch is off.
        return enableAllPerformanceOptimization() || readConfigByKey(SHOP_WORKER, "false");
    }

    public static boolean enableShopWorkerPreloadOfficialPlugin() {
        return enableAllPerformanceOptimization() || readConfigByKey(SHOP_WORKER_PLUGIN, "false");
    }

    public static boolean enableStaticDataPreload() {
        return enableAllPerformanceOptimization() || readConfigByKey(DATA_PRELOAD, "false");
    }

    public static boolean enableRenderPreload() {
        return enableAllPerformanceOptimization() || readConfigByKey(RENDER_PRELOAD, "false");
    }

    public static boolean enableWorkerPreload() {
        return enableAllPerformanceOptimization() || readConfigByKey(WORKER_PRELOAD, "false");
    }

    public static boolean enableWorkerCodePreload() {
        return enableAllPerformanceOptimization() || readConfigByKey(WORKER_CODE_PRELOAD, "false");
    }

    public static boolean enablePrefetchJs() {
        return enableAllPerformanceOptimization() || readConfigByKey(PREFETCH_JS_EXE, "false");
    }

    public static boolean enableJSIWorker() {
        return enableAllPerformanceOptimization() || readConfigByKey(JSI_WORKER, "false");
    }

    /**
     * Not covered by the all-optimization switch; only its own property can turn it on.
     */
    public static boolean enableNSRPreload() {
        return readConfigByKey(ENABLE_NSR_PRELOAD, "false");
    }

    public static boolean enableTBVideo() {
        return readConfigByKey(TB_VIDEO, "false");
    }

    public static boolean enableRenderTemplateSnapshoPost() {
        return readConfigByKey(RENDER_TEMPLATE_SNAPSHOT_POST, "false");
    }

    public static boolean enableRenderTemplateSnapshotInRender() {
        return readConfigByKey(RENDER_TEMPLATE_SNAPSHOT_IN_RENDER_ENABLE, "false");
    }

    public static boolean enableIndexJsPreExecute() {
        return readConfigByKey(PRE_EXE_INDEX_JS, "false");
    }

    /**
     * The value argument is the fallback string passed to SystemProperties, and only a resolved
     * "true" gives true. For example, an unset key with "false" yields false.
     */
    public static boolean readConfigByKey(String key, String value) {
        if (!ENABLE_NATIVE) {
            return false;
        }
        return SystemProperties.getBooleanValue(key, value);
    }

    /**
     * Skips the master gate, so this property alone decides, even when ENABLE_NATIVE is false.
     */
    public static boolean enableForceReleaseErrorLog() {
        return SystemProperties.getBooleanValue(RELEASE_FORCE_LOG_ERROR, "false");
    }

    public static boolean isEnableNative() {
        return ENABLE_NATIVE;
    }

}
