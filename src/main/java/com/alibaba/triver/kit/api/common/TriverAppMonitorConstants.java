/*
 * Holds the string keys for stage and monitoring events as public static final fields, with no
 * methods or state. They fall into sets: top-level stages, Start and Finish keys for the phases of
 * app start, hit and miss keys for preloads, and separate v2 strings for a few events. Every value
 * in the class is distinct, so no two constants here name the same key.
 */
package com.alibaba.triver.kit.api.common;

/**
 * 引擎上报监控timer事件的一些固定key值
 */

public class TriverAppMonitorConstants {

    public static final String KEY_STAGE_APP_START = "appStart";
    /**
     * userCancel and userCancel_v2 are different strings, so the two never match each other as
     * keys; the same holds for whiteScreen and whiteScreen_v2 further down.
     */
    public static final String KEY_STAGE_USER_CANCEL = "userCancel";
    public static final String KEY_STAGE_USER_CANCEL_V2 = "userCancel_v2";
    public static final String KEY_STAGE_PACKAGE = "package";
    public static final String KEY_STAGE_APPINFO = "appInfo";
    public static final String KEY_STAGE_PAGE_LOADED = "pageLoaded";
    public static final String KEY_STAGE_PAGE_START = "pageStart";
    public static final String KEY_STAGE_WORKER_APPX_LOADED = "workerAppxLoaded";
    public static final String KEY_STAGE_WORKER_FRAMEWORK_LOADED = "workerFrameworkLoaded";
    public static final String KEY_STAGE_RENDER_RESOURCE_FAILED_COUNT = "renderResourceFailedCount";
    public static final String KEY_STAGE_RENDER_RESOURCE_COUNT = "renderResourceCount";


    //appStart的细分维度
    public static final String KEY_STAGE_APP_INFO_START = "appInfoStart";
    /**
     * Several phases have a Start and a Finish key with the same stem, e.g. appInfoStart and
     * appInfoFinish, packageRequestStart and packageRequestFinish; packagePrepareFinish and
     * renderFrameworkFinish have no Start key of the same stem.
     */
    public static final String KEY_STAGE_APP_INFO_FINISH = "appInfoFinish";
    public static final String KEY_STAGE_PACKAGE_REQUEST_START = "packageRequestStart";
    public static final String KEY_STAGE_PACKAGE_REQUEST_FINISH = "packageRequestFinish";
    public static final String KEY_STAGE_APPX_CHECK_START = "appxCheckStart";
    public static final String KEY_STAGE_APPX_CHECK_FINISH = "appxCheckFinish";
    public static final String KEY_STAGE_CONTAINER_START = "containerStart";
    public static final String KEY_STAGE_CONTAINER_FINISH = "containerFinish";
    public static final String KEY_STAGE_PROCESS_MODEL = "processModel";
    public static final String KEY_STAGE_MAIN_PROCESS = "mainProcess";
    public static final String KEY_STAGE_SUB_PROCESS = "subProcess";
    public static final String KEY_STAGE_SUB_PROCESS_PRELOAD_MISS = "subProcessPreloadMiss";
    public static final String KEY_STAGE_PACKAGE_LOAD_START = "packageLoadStart";
    public static final String KEY_STAGE_PACKAGE_LOAD_FINISH = "packageLoadFinish";
    public static final String KEY_STAGE_MAIN_PACKAGE_LOAD_START = "mainPackageLoadStart";
    public static final String KEY_STAGE_MAIN_PACKAGE_LOAD_FINISH = "mainPackageLoadFinish";
    public static final String KEY_STAGE_PACKAGE_PREPARE_FINISH = "packagePrepareFinish";
    public static final String KEY_STAGE_RENDER_START = "renderStart";
    public static final String KEY_STAGE_LOAD_MAIN_HTML = "loadMainHtml";
    public static final String KEY_STAGE_RENDER_FRAMEWORK_FINISH = "renderFrameworkFinish";

    public static final String KEY_STAGE_RENDER_PRELOAD_HIT = "renderPreloadHit"; //renderPreload命中应用快照
    /**
     * The three Miss keys and the Hit keys around them are all distinct strings, so each preload
     * outcome has its own key; a new outcome needs a string not already used here.
     */
    public static final String KEY_STAGE_RENDER_PRELOAD_APPX_MISS = "renderPreloadAppxMiss";
    public static final String KEY_STAGE_RENDER_PRELOAD_SNPASHOT_MISS = "renderPreloadSnapshotMiss";
    public static final String KEY_STAGE_RENDER_PRELOAD_TEMPLATE_VERSION_MISS = "renderPreloadTemplateVersionMiss";
    public static final String KEY_STAGE_WORKER_PRELOAD_HIT = "workerPreloadHit";
    public static final String KEY_STAGE_SNAPSHOT_HIT = "snapshotHit";
    public static final String KEY_STAGE_TEMPLATE_SNAPSHOT_HIT = "templateSnapshotHit"; //renderPreload命中模板快照
    public static final String KEY_STAGE_TEMPLATE_SNAPSHOT_RENDER_HIT = "templateSnapshotRenderHit"; //命中模板快照且render复用成功

    public static final String KEY_STAGE_WEEXVIEW_SNAPSHOT_HIT = "weexSnapshotHit";

    public static final String KEY_STAGE_WORKER_START = "workerStart";
    public static final String KEY_STAGE_WORKER_PLUGIN_LOADED = "workerPluginLoaded";
    public static final String KEY_STAGE_WORKER_APP_LOADED = "workerAppLoaded";
    public static final String KEY_STAGE_RENDER_READY = "renderReady";
    public static final String KEY_STAGE_ERROR_PAGE = "errorPage";
    /**
     * An exact comparison with appLoaded does not match workerAppLoaded above, though a suffix
     * test on appLoaded would match both.
     */
    public static final String KEY_STAGE_APP_LOADED = "appLoaded";

    //记录每个阶段的内存情况
    public static final String KEY_STAGE_NEW_STAGE = "newStage";
    public static final String KEY_STAGE_PAGE_STAGE = "pageStage";

    //插件签名校验阶段
    public static final String KEY_STAGE_PLUGIN_SIGN_STAGE = "pluginSignCheck";


    public static final String KEY_WHITE_SCREEN = "whiteScreen";

    //白屏 v2
    public static final String KEY_WHITE_SCREEN_V2 = "whiteScreen_v2";

    public static final String UC_T2_TIME = "uc_t2_time"; //启动时间

    public static final String KEY_START_MEM = "startMemory"; //启动成功时内存

    public static final String KEY_HIGH_MEM = "highMemory"; //高内存

    //Worker AB实验tag
    public static final String KEY_AB_WORKER_TEST = "abTestTag";

    //预拉shop接口 start
    public static final String KEY_SHOP_FETCH_PREFETCG_START = "shopFetchPreFetchStart";

    //预拉shop接口 end
    public static final String KEY_SHOP_FETCH_PREFETCG_END = "shopFetchPreFetchEnd";

    /**
     * jsError and renderJSError below are separate keys; an exact comparison with one never
     * matches the other.
     */
    public static final String KEY_JS_ERROR = "jsError";

    //render当前页面js异常
    public static final String KEY_RENDER_JS_ERROR = "renderJSError";

    public static final String KEY_SHOP_ON_DOWNGRADE = "shopDowngrade";
}
