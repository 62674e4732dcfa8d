/*
 * Collects string keys and fixed values for the runtime as public static final fields; the class
 * has no methods, instances or mutable state, so nothing here depends on call order. The fields
 * fall into blocks by prefix: KEY_ENVIRONMENT_ entries, ORANGE_GROUP_ and ORANGE_KEY_ names,
 * underscore-prefixed launch keys, KEY_MONITOR_ entries, and a few literal values such as a
 * version string and a page address. Several fields share one string value, so code reading either
 * name reaches the same key. Because these are compile-time constants, javac copies each value
 * into every class that reads it, so a changed value takes effect there only after that class is
 * recompiled.
 */
package com.alibaba.triver.kit.api.common;

/**
 * triver运行时使用的常量
 */
public class TRiverConstants {

    /**
     * The KEY_ENVIRONMENT_ keys are plain camel-case words; appVersion is also the value of
     * KEY_MONITOR_APP_VERSION further down, so the two constants are interchangeable wherever only
     * the string matters.
     */
    public static final String KEY_ENVIRONMENT_APP_VERSION = "appVersion";
    public static final String KEY_ENVIRONMENT_APP_NAME = "appName";
    public static final String KEY_ENVIRONMENT_USERAGENT = "userAgent";
    public static final String KEY_ENVIRONMENT_APP_KEY = "appKey";

    public static final String KEY_ENVIRONMENT_INDEX = "envIndex";

    /**
     * rpcAppKey and rpcAppName are separate strings from appKey and appName above, so the plain
     * and the rpc entries can sit side by side under distinct keys without overwriting each other.
     */
    public static final String KEY_ENVIRONMENT_RPC_APP_KEY = "rpcAppKey";

    public static final String KEY_ENVIRONMENT_RPC_APP_NAME = "rpcAppName";

    public static final String KEY_ENVIRONMENT_APP_GROUP = "appGroup";

    public static final String KEY_ENVIRONMENT_TTID = "ttid";

    public static final String KEY_OVER_PARAMS = "triverOverParams";

    public static final String KEY_GPU_ACCELERATE = "gpuAccelerate";

    public static final String KEY_ENABLE_SKIA = "enableSkia";

    public static final String KEY_ENABLE_WASM = "enableWasm";

    public static final String KEY_WASM_DEPS = "wasmDeps";

    /**
     * ORANGE_GROUP_ fields name groups while ORANGE_KEY_ fields name entries; the prefix is the
     * only grouping given, and no field here ties a key to the group it belongs to.
     */
    public static final String ORANGE_GROUP_WINDMILL_COMMON = "group_windmill_common";
    /**
     * Same string as GROUP_TRIVER_COMMON_CONFIG further down, so either constant selects the
     * identical group; changing only one of the two values would split them apart.
     */
    public static final String ORANGE_GROUP_TRIVER_COMMON = "triver_common_config";
    public static final String ORANGE_GROUP_IMPORTANT_CONFIG = "triver_important_config";
    public static final String ORANGE_GROUP_APP_INFO_ROUTER_CONFIG = "miniapp-appinfo-router-config";
    public static final String ORANGE_KEY_WEBVIEW_BACK_OPEN = "triver_webview_back_open";

    public static final String ORANGE_KEY_CLOSE_COMMON_FAV_SUCCESS_GUIDE_WINDOW = "closeFollowSuccessNormalGuide4HugeCycle";

    public static final String ORANGE_KEY_WINDMILL_FAVOR_GUIDE_TIMES = "favorGuideShowTimes";

    public static final String ORANGE_KEY_OPEN_MTOP_DOWNGRADE = "openMtopDowngrade";

    public static final String ORANGE_KEY_NEEDECODE_DOWNGRADE = "needEcodeDowngrade";

    public static final String ORANGE_KEY_WEBVIEW_PERMISSION_DOWNGRADE = "webviewPermissionDowngrade";

    public static final String ORANGE_KEY_MTOP_DOMAIN_DOWNGRADE = "mtopDomainDowngrade";

    /**
     * PUB_ values carry a pubArea_ prefix, unlike the camel-case ORANGE_KEY_ values around them,
     * so no value of one family equals a value of the other.
     */
    public static final String PUB_ENTER_TIMES = "pubArea_enter_times";
    public static final String PUB_FAVOR_CANCEL = "pubArea_favor_cancel";

    public static final String ORANGE_KEY_WINDMILL_FAVOR_EXTRA_TIMES = "favorShowExtraTimes";
    public static final String ORANGE_KEY_WINDMILL_ENABLE_PUB_BONUS_V1 = "enablePubBonusV1";
    public static final String PUB_FAVOR_TIMES = "pubArea_favor_times_v1";
    public static final String SP_SHOW_DEBUG_PANEL = "show_debug_panel";

    public static final String ORANGE_KEY_WINDMILL_MORE_URL = "moreUrl";
    public static final String ORANGE_KEY_WINDMILL_ABOUT_URL_FOR_WEB = "aboutUrlForWeb";

    public static final String ORANGE_KEY_WINDMILL_ENABLE_SHOW_BONUS_DIRECTLY = "enableShowBonusTaskDirectly";

    public static final String ORANGE_KEY_TRIVER_STOP_ALL_MULTI_PROCESS = "triverStopAllMultiProcess";

    public static final String ORANGE_KEY_TRIVER_STOP_MULTI_PROCESS_MINIAPP_ID = "triverStopMultiProcessAppId";

    /**
     * The string is triverSingleMultiProcessMode, which does not match the constant's name, so
     * trace reads of this key by its value rather than by the name.
     */
    public static final String ORANGE_KEY_TRIVER_OLD_SINGLE_PROCESS_MODE = "triverSingleMultiProcessMode";
    public static final String ORANGE_KEY_TRIVER_USE_V8_WORKER = "useV8Worker";

    public static final String ORANGE_KEY_TRIVER_WV_API_LIST = "wvApiList";

    public static final String ORANGE_KEY_TRIVER_WV_WHITE_LIST = "wvAppWhiteList";

    public static final String ORANGE_KEY_SKU_TYPE_LIST = "allowedSkuSourceTypes";

    public static final String ORANGE_KEY_IS_SURFACE_PREVIEW = "isSurfacePreview";
    public static final String ORANGE_KEY_MULTITOUCH_SUPPORT = "multitouch_support";
    public static final String ORANGE_KEY_LOCAL_AUDIO_SUPPORT = "play_localAudio_support";
    public static final String ORANGE_KEY_AUDIO_ENABLE_ASYNC_THREAD = "audio_enable_async_thread";
    public static final String ORANGE_KEY_AUDIO_IGNORE_WHEN_PLAY_AGAIN = "audio_ignore_when_play_again";

    public static final String ORANGE_KEY_TRIVER_UPDATE_URL = "updateUrl";

    public static final String ORANGE_KEY_TRIVER_FAVOR_ENABLE = "favor_enable";
    public static final String ORANGE_KEY_TRIVER_FOOTPRINT_ENABLE = "footprint_enable";

    public static final String ORANGE_KEY_WINDMILL_PUB_SHARE_WEEX_URL = "pubShareWeexUrl";
    public static final String CACHE_RECENTLY_INIT = "cache_recently_init";
    public static final String CACHE_POPUP_CENTER = "cache_popup_center";
    /**
     * SHARE_INFO_TIME's value begins with SHARE_INFO's value, so a prefix test on share_info
     * matches both keys while an exact comparison matches only one.
     */
    public static final String SHARE_INFO = "share_info";
    public static final String SHARE_INFO_TIME = "share_info_time";

    public static final String ORANGE_KEY_WINDMILL_DISABLE_PUB_WEEX_SHARE = "disablePubWeexShare";
    public static final String ORANGE_KEY_WINDMILL_PRI_FRAMEWORK_SHARE_WEEX_URL = "priFrameworkShareWeexUrl";
    public static final String ORANGE_KEY_WINDMILL_TOOL_FRAMEWORK_SHARE_WEEX_URL = "toolFrameworkShareWeexUrl";
    public static final String ORANGE_KEY_TRIVER_TOOL_CAPTRURESCREEN_DISABLE = "toolShareCaptureScreenDisable";


    public static final String ORANGE_GROUP_WINDMILL_SP_CONFIG = "triver_sp_config";
    public static final String ORANGE_KEY_ENABLE_ERROR_GUIDE = "triverErrorGuide";
    public static final String KEY_ERROR_RETRY_TIME = "triverErrorRetryTime";

    public static final String ORANGE_KEY_ZCACHE_SWITCH = "triverZCacheSwitch";
    public static final String ORANGE_KEY_ZCACHE_BLACK_LIST= "triverZCacheBlackList";


    public static final String ORANGE_KEY_SUBSCRIBE_SWITCH = "subscribeSwitch";
    public static final String ORANGE_KEY_SUBSCRIBE_SETTING_SWITCH = "subscribeSettingSwitch";

    /**
     * accountProxy降级开关
     */
    public static final String ORANGE_KEY_ACCOUNT_DOWNGRADE = "triverAccountDowngrade";

    public static final String ORANGE_KEY_STORAGE_DOWNGRADE = "triverStorageDowngrade";

    /**
     * Exactly four underscores, a run that no other value in this class contains, so splitting
     * text on it cannot cut through any of these keys.
     */
    public static final String TOOL_SPLIT = "____";

    public static final String CHINFO_BRAND_ZONE_PUBLIC = "brandzone_public";
    public static final String CHINFO_BRAND_ZONE_PRIVATE = "brandzone_private";

    /**
     * The value begins with new while the constant name does not, and the custom URL key two lines
     * down does the same; search for the string when looking for where it is read.
     */
    public static final String ORANGE_KEY_WINDMILL_FIRST_FAVOR_ANIMATION_RES_URL = "newFirstFavorAnimResUrl";
    public static final String ORANGE_KEY_WINDMILL_CUSTOM_FIRST_FAVOR_ANIMATION_RES_APPIDS = "customFirstFavorAnimResAppIds";
    public static final String ORANGE_KEY_WINDMILL_CUSTOM_FIRST_FAVOR_ANIMATION_RES_URL = "newCustomFirstFavorAnimResUrl";

    /**
     * Android matches broadcast actions by exact string, so every sender and receiver of this
     * action must use this very value; the same holds for ACTION_NOTIFY_TARGET_APP_STATUS below.
     */
    public static final String PUB_USER_CHANGE_FAVOR_BROADCAST_ACTION = "triver_pub_user_change_favor_broadcast_action";

    public static final String H5_BRIDGE_PART1_NAME = "h5_bridge_part1.js";
    public static final String H5_BRIDGE_PART2_NAME = "h5_bridge_part2.js";


    public static final String TAG = "AriverTriver";
    /**
     * Launch keys from here to KEY_SUB_PROCESS mostly begin with an underscore, but KEY_ORI_URL,
     * KEY_UTDID, KEY_BIZ_TYPE and KEY_SUB_BIZ_TYPE do not; keep that difference when matching them
     * by string.
     */
    public static final String KEY_APP_ID = "_ariver_appid";
    public static final String KEY_ORI_URL = "ori_url";
    public static final String KEY_UTDID = "utdid";
    public static final String KEY_FRAME_TYPE = "_frame_type";
    public static final String KEY_BIZ_TYPE = "bizType";
    public static final String KEY_SUB_BIZ_TYPE = "subBizType";
    /**
     * _debug is a different key from debugInfo at KEY_LOCAL_DEBUG_INFO; the first belongs to the
     * underscore-prefixed launch keys, the second does not.
     */
    public static final String KEY_LOCAL_DEBUG = "_debug";
    public static final String KEY_APP_NAME = "_name";
    public static final String KEY_APP_LOGO = "_logo";
    public static final String KEY_LOADING_TYPE = "_loading_type";
    public static final String KEY_HOT_CHANGE = "_hot_change";

    public static final String KEY_SUB_PROCESS = "_sub_process";
    // 是否使用代理打开
    public static final String KEY_USE_PROXY = "_use_proxy";
    // 是否清除页面缓存
    public static final String KEY_CLEAR_CACHE = "_clear_cache";

    /**
     * isCanal is the key while canal is a separate view-type value; the two strings differ, so a
     * check against one never matches the other.
     */
    public static final String KEY_IS_CANAL = "isCanal";
    public static final String CANAL_VIEW_TYPE = "canal";
    public static final String KEY_CANAL_INIT_DATA = "canalInitData";
    public static final String KEY_CANAL_WX_REQUIRED_WIDTH = "canalWXRequiredWidth";
    public static final String KEY_CANAL_WX_REQUIRED_HEIGHT = "canalWXRequiredHeight";

    /**
     * 打开模式及其取值
     */
    public static final String KEY_OPEN_MODEL = "openModel";
    /**
     * These three are the only values of openModel declared in this class; any other string under
     * that key has no constant here to compare against.
     */
    public static final String KEY_NORMAL_LINK = "normal_link";
    public static final String KEY_AFC_OPEN_LINK = "afc_open_link";
    public static final String KEY_BROWSER_LINK = "browser_link";

    public static final String KEY_LOCAL_DEBUG_INFO = "debugInfo";

    public static final String KEY_CONTAINER_ANIM = "containerAnim";

    public static final String KEY_STARTUP_PARAM_OPEN_MULTIPROCESS = "openMultiProcess";

    public static final String KEY_FORCE_CLOSE_KEEP_ALIVE_WHEN_EXIT = "forceCloseKeepAliveWhenExit";

    public static final String KEY_DELETE_FILE_WHEN_EXIT = "deleteFileWhenExit";

    public static final String KEY_CURRENT_PROCESS_NAME = "currentProcessName";

    public static final String KEY_START_PARAMS = "triverStartParams";
    public static final String KEY_APP_INFO_PERFORMANCE = "appInfoPerformance";
    // 结果回调
    public static final String KEY_REQUEST_CODE = "triverRequestCode";

    // 小程序多容器监控
    public static final String KEY_MONITOR_MULTI_CONTAINER_INFO = "multiContainerInfo";
    // 主进程内存
    public static final String KEY_MONITOR_MAIN_PROCESS_MEMORY = "mainProcessMemory";
    // 主进程内存使用率
    public static final String KEY_MONITOR_MAIN_PROCESS_MEMORY_RATE = "mainProcessMemoryRate";
    // 子进程内存
    public static final String KEY_MONITOR_SUB_PROCESS_MEMORY = "subProcessMemory";
    // 子进程内存使用率
    public static final String KEY_MONITOR_SUB_PROCESS_MEMORY_RATE = "subProcessMemoryRate";
    // 设备总内存
    public static final String KEY_MONITOR_DEVICE_TOTAL_MEMORY = "deviceTotalMemory";
    // 设备型号
    public static final String KEY_MONITOR_PHONE_CLASS = "browserPhoneClass";
    // 最大进程数
    public static final String KEY_MONITOR_MAX_PROCESS = "maxProcess";
    // 当前进程数
    public static final String KEY_MONITOR_CURRENT_PROCESS_NUM = "currentProcessNum";
    // 当前小程序版本
    public static final String KEY_MONITOR_APP_VERSION = "appVersion";
    // 当前小程序开发版本
    public static final String KEY_MONITOR_APP_DEVELOPER_VERSION = "appDeveloperVersion";
    // 当前小程序包开发版本
    public static final String KEY_MONITOR_PACKAGE_DEVELOPER_VERSION = "packageDeveloperVersion";
    // 当前小程序是否处于灰度使用包
    public static final String KEY_MONITOR_APP_GREY_PACKAGE = "appGreyPackage";
    // 当前小程序对应appx版本号
    public static final String KEY_MONITOR_APPX_VERSION = "appxVersion";
    // 当前小程序appx是否开发版本
    public static final String KEY_MONITOR_APPX_DEVELOPER_VERSION = "appxDeveloperVersion";
    // 当前小程序appx是否是灰度包
    public static final String KEY_MONITOR_APPX_GREY_PACKAGE = "appxGreyPackage";

    // 窗口保活参数
    public static final String GROUP_TRIVER_COMMON_CONFIG = "triver_common_config";
    /**
     * keepAliveSeconds and closeAlive follow GROUP_TRIVER_COMMON_CONFIG, whose value
     * triver_common_config equals ORANGE_GROUP_TRIVER_COMMON, so both group names select the same
     * group.
     */
    public static final String KEY_TRIVER_KEEP_ALIVE_SECONDS = "keepAliveSeconds";
    public static final String KEY_TRIVER_CLOSE_ALIVE = "closeAlive";
    /**
     * closeAnetAsync sits after GROUP_ARIVER_COMMON_CONFIG, but nothing in the code binds it to
     * that group rather than to any other.
     */
    public static final String GROUP_ARIVER_COMMON_CONFIG = "ariver_common_config";
    public static final String KEY_TRIVER_CLOSE_ANET_ASYNC = "closeAnetAsync";
    // 数据预取
    public static final String GROUP_TRIVER_DATA_PREFETCH_CONFIG = "triver_data_prefetch_config";
    // 白名单
    public static final String GROUP_TRIVER_WHITE_LIST_CONFIG = "triver_white_list_config";
    public static final String PREFETCH_APPKEY = "prefetch_appkey";

    /**
     * The value is subPageContainerId whatever the constant's spelling; only the value takes part
     * in string comparisons at runtime.
     */
    public static final String KEY_FRAGMENT_SUNPAGE_CONTAINER = "subPageContainerId";
    public static final String KEY_ANALYTICS_ENABLE = "enableAnalytics";
    public static final String KEY_SPM_ORIGIN_URL = "spm_ori";
    public static final String KEY_PRE_PAGE_NAME = "prePageName";
    /**
     * 通知目标应用状态的广播action
     */
    public static final String ACTION_NOTIFY_TARGET_APP_STATUS = "com.action.NOTIFY_TARGET_APP_STATUS";

    /**
     * A literal, so it stays 1.0.13 until edited here; it follows no build or dependency version,
     * and other classes keep their inlined copy until recompiled.
     */
    public static final String REQUEST_SDK_VERSION = "1.0.13"; // SDK version

    public static final String CDN_REQUEST_TYPE = "requestType";

    //downgrade duration
    public static final String DOWNGRADE_WEEX_SHOP_DURATION_RESOURCE_TIMEOUT = "4/4/4";
    /**
     * Kept as one slash-separated string, like the resource timeout above, rather than as numeric
     * fields.
     */
    public static final String DOWNGRADE_WEEX_SHOP_DURATION_RUNTIME_TIMEOUT = "4/5/6";
    public static final String DOWNGRADE_WEEX_SHOP_ROOT_URL = "https://market.m.taobao.com/apps/market/shop/weex_v2.html?wh_weex=true&wx_navbar_hidden=true&wx_navbar_transparent=true";
    public static final String ORANGE_KEY_SUBSCRIPTION_APPIDS = "subscriptionAppIds";

    public static final String ORANGE_KEY_SUBSCRIPTION_GUIDE_TEXT = "subscriptionGuideText";
    public static final String ORANGE_KEY_MY_TAOBAO_GUIDE_TEXT = "myTaobaoGuideText";

}
