/*
 * Holds only string and boolean constants, with no instance state: the keys and fixed values that
 * make up the parameters given when an app or page starts. They cover start scene, launch source,
 * display mode and restart data. Several keys are followed directly by the values they can carry,
 * such as start scenes, from types, back behaviors and transparent title modes. A number of keys
 * have the same text as RVParams keys, so either name reaches the same entry.
 */
package com.alibaba.ariver.kernel;

/**
 * The start params when starting an app.
 */
public class RVStartParams {
    /**
     * Holds "appId", the same text as RVParams.APP_ID.
     */
    public static final String KEY_APP_ID = "appId"; //内部传递
    public static final String KEY_INSTANCE_TYPE = "_mp_code"; //内部传递
    public static final String KEY_START_SCENE = "startScene"; //内部传递

    /**
     * Values for the startScene key, grouped beneath it by the START_SCENE_ prefix.
     */
    public static final String START_SCENE_START_APP = "startApp";
    public static final String START_SCENE_CREATE_PAGE = "createPage";
    public static final String START_SCENE_START_PAGE = "startPage";

    public static final String KEY_FROM_RELAUNCH = "fromRelaunch";  // record request comes from 'relaunch'
    public static final String KEY_FRAGMENT_TYPE = "fragmentType"; //内部传递
    public static final String FRAGMENT_TYPE_SUB_TAB = "subtab";// subtab fragment

    public static final String KEY_FROM_TYPE = "fromType"; //内部传递
    /**
     * The from-type value "relaunch" differs from the KEY_FROM_RELAUNCH key name "fromRelaunch",
     * so the two cannot stand in for each other.
     */
    public static final String FROM_TYPE_PUSH_WINDOW = "pushWindow";
    public static final String FROM_TYPE_PUSH_RELAUNCH = "relaunch";

    public static final String KEY_ENABLE_POLYFILL_WORKER = "enablePolyfillWorker";//内部传递
    public static final String KEY_ENABLE_MULTI_PROCESS = "enableMultiProcess";//内部传递
    public static final String KEY_USE_DYNAMIC_PLUGIN = "useDynamicPlugins";//内部传递
    public static final String KEY_ENABLE_KEEP_ALIVE = "enableKeepAlive";//内部传递
    public static final String KEY_ONLINE_HOST = "onlineHost"; //内部传递
    public static final String KEY_BUNDLE_PATH = "bundlePath";
    public static final String KEY_CAN_FALLBACK = "canFallbackCdn";//内部传递,是否允许fallback cdn
    /**
     * "url" and "u" are the same text as RVParams.LONG_URL and RVParams.URL.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_URL_SHORT = "u";
    public static final String KEY_PAGE = "page";
    public static final String KEY_PAGE_ALIAS = "pageAlias";
    public static final String KEY_ENABLE_TABBAR = "enableTabBar";
    public static final String KEY_TEMPLATE_TABBAR = "tabBarItems";
    public static final String KEY_TEMPLATE_FLAG = "templateApp"; //告诉宿主是否是模板应用，取值：default (默认)、true 、false
    public static final String KEY_TEMPLATE_ID = "templateAppId"; //模板应用ID
    /***
     * key for snapshot task whether enable per resume
     */
    public static final String KEY_SNAPSHOT_ENABLED = "isSnapshotEnabled";//内部传递
    /**
     * Both have the same text as their RVParams counterparts TABBARJSON and TABITEM_COUNT, as
     * KEY_ENABLE_TABBAR above has with ENABLE_TABBAR.
     */
    public static final String KEY_TABBARJSON = "tabBarJson"; //透传 导航栏数据，内部保留字段
    public static final String KEY_TABITEM_COUNT = "tabItemCount"; //透传 导航item个数，内部保留字段
    public static final String KEY_LAUNCH_PARAMS_TAG = "launchParamsTag";//内部传递
    public static final String KEY_ACCPKG_RES = "nbpkgres"; //内部传递

    public static final String KEY_TINY_RES = "tinyPubRes";


    //是否打开snapshot
    public static final String KEY_ENABLE_SNAPSHOT = "snapshot";

    /**
     * Full screen and landscape each come as a long and a short key. Full screen defaults to false
     * and landscape to the DEFAULT_LONG_LANDSCAPE string, and KEY_LANDSCAPE has the same text as
     * RVParams.LONG_LANDSCAPE.
     */
    public static final String KEY_FULLSCREEN = "fullscreen";
    public static final String KEY_FULLSCREEN_SHORT = "fs";
    public static final boolean DEFAULT_LONG_FULLSCREEN = false;//默认不是全屏的
    public static final String KEY_LANDSCAPE = "landscape";
    public static final String KEY_LANDSCAPE_SHORT = "ls";
    public static final String KEY_RESTART = "isRestart";//内部，宿主设置
    public static final String KEY_RESTART_FROM_TOKEN = "restartFromToken";

    public static final String KEY_RESTART_FROM_LPID = "restartFromLpid";

    public static final String DEFAULT_LONG_LANDSCAPE = ""; //默认是空

    public static final String KEY_CLOSE_ALL_ACTIVITY_ANIMATION = "closeAllActivityAnimation";
    public static final String KEY_BACK_BEHAVIOR = "backBehavior";//透传

    /**
     * BACK_BEHAVIOR_BACK has the same text as RVParams.DEFAULT_LONG_BACK_BEHAVIOR.
     */
    public static final String BACK_BEHAVIOR_POP = "pop"; //内部字段,pop or back
    public static final String BACK_BEHAVIOR_BACK = "back"; //内部字段,pop or back

    public static final String KEY_CHINFO = "chInfo";

    public static final String KEY_DISABLE_RELAUNCH = "noRelaunch";  // should add relaunch when open app
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_VERSION = "version";// key for version to query offline plugin

    /**
     * Has the same text as RVParams.LONG_TRANSPARENT_TITLE. The three modes that follow are
     * "none", "always" and "auto".
     */
    public static final String KEY_TRANSPARENT_TITLE = "transparentTitle";
    public static final String TRANSPARENT_TITLE_NONE = "none";
    public static final String TRANSPARENT_TITLE_ALWAYS = "always";
    public static final String TRANSPARENT_TITLE_AUTO = "auto";

    /**
     * "transparent" is a separate key from "transparentTitle", though RVParams also declares a
     * TRANSPARENT short key.
     */
    public static final String KEY_TRANSPARENT = "transparent";
    /**
     * 是否有过渡动画,透传
     */
    public static final String KEY_TRANS_ANIMATE = "transAnimate";
    /**
     * String: xxx,内部传递
     */
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    /**
     * call to startApp with backgroundImageUrl will take this
     */
    public static final String KEY_BACKGROUND_IMAGE_URL = "backgroundImageUrl"; //内部传递

    /**
     * current startParams for restartApp
     */
    public static final String KEY_RESTART_START_PARAMS = "restartStartParams";

    /**
     * These long names pair with the RVParams short keys NB_UPDATE "nup", NB_OFFLINE "nol", NB_URL
     * "nbu" and NB_VERSION "nbv", whose defaults are declared in RVParams.
     */
    public static final String LONG_NB_UPDATE ="nbupdate";
    public static final String LONG_NB_OFFLINE="nboffline";
    // nebula离线加载url
    public static final String LONG_NB_URL = "nburl";
    public static final String LONG_NB_VERSION = "nbversion";

    public static final String KEY_CHANNEL_ID = "channelId";//内部传递

    public static final String KEY_IS_REMOTE_DEBUG_MODE = "isRemoteDebug";//宿主设置


    public static final String KEY_SUPER_SPLASH = "superSplash";//内部传递
    public static final String KEY_GAME_MODE = "paladinMode"; //内部传递
    public static final String KEY_NEW_PAGE_FROM_PUSH_WINDOW = "newPageFromPushWindow";//内部传递
    //key for supportColorScheme url parameter
    public static final String KEY_SUPPORT_COLOR_SCHEME = "supportColorScheme";//透传

    public static final String KEY_SUPPORT_STATUS_BAR = "supportStatusBar";//宿主设置

    public static final String KEY_DISCARD_CAN_RENDER = "appxDiscardCanrender";

    public static final String KEY_NAVIGATION_BAR_STATUS = "nxNavigationBarStatus";

    /**
     * The leading double underscore is part of the key text and must be kept when the key is
     * written or looked up.
     */
    public static final String KEY_APPX_PLUGINS = "__appxPlugins";

    /**
     * 应用来源信息：用户在源页面的listViewPageToken
     */
    public static final String KEY_SOURCE_PAGE_APP_LOG_TOKEN = "srcPageAppLogToken";

    /**
     * start APP's sourceID
     */
    public static final String KEY_START_APP_SOURCE_ID = "startAppSourceId";//内部传递

    /**
     * The four enableClient*Cache keys below each name a separate cache for client user info,
     * system info, local storage and remote log.
     */
    public static final String KEY_USE_PRESET_POP_MENU = "usePresetPopmenu";
    public static final String KEY_ENABLE_API_CLIENT_CACHE_USERINFO="enableClientUserInfoCache";
    public static final String KEY_ENABLE_API_CLIENT_CACHE_SYSTEMINFO="enableClientSystemInfoCache";
    public static final String KEY_ENABLE_API_CLIENT_CACHE_LOCALSTORAGE="enableClientLocalStorageCache";
    public static final String KEY_ENABLE_API_CLIENT_CACHE_REMOTELOG="enableClientRemoteLogCache";
}
