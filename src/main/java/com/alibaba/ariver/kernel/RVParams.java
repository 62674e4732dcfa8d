/*
 * Names, as constants of an interface, the keys for container and page options and the defaults to
 * fall back on. Most options come in a terse key and a descriptive LONG_ key. It also holds a few
 * fixed numbers and the key names for JavaScript bridge messages. The interface declares no
 * methods, and every field is implicitly public, static and final, so callers share one set of
 * names. The literal values are compile-time constants that get inlined into compiled callers, so
 * a changed value only reaches code that is rebuilt against it.
 */
package com.alibaba.ariver.kernel;

import android.graphics.Color;

/**
 * RV param keys and their default values.
 */
public interface RVParams {

    /**
     * RV url config short name.
     */
    String URL = "u"; // h5Container url config, usually wrap by transform method

    /**
     * Short keys from here down pair with the long keys further below by the rest of their name,
     * for example DEFAULT_TITLE "dt" with LONG_DEFAULT_TITLE "defaultTitle". Two constants that
     * hold one value address the same entry in any keyed container.
     */
    String DEFAULT_TITLE = "dt"; // h5Container default title, usually config at redirect page
    String TITLE_IMAGE = "ti"; // h5Container title image, usually config in H5Activity intent
    String SHOW_TITLEBAR = "st"; // h5Container show titlebar, usually config in H5Activity intent
    String SHOW_FAVORITES = "sf";
    String SHOW_REPORT_BTN = "sr";
    String SHOW_TOOLBAR = "sb"; //建议:此参数后端透传,请勿更改
    String SHOW_LOADING = "sl";
    String BACK_BEHAVIOR = "bb"; // h5Container back behavior, usually config in redirect page

    String CLOSE_BUTTON_TEXT = "cb";
    String SSO_LOGIN_ENABLE = "le";
    String SAFEPAY_ENABLE = "pe";
    String READ_TITLE = "rt";
    String SAFEPAY_CONTEXT = "sc";
    String ANTI_PHISHING = "ap";
    String CAN_PULL_DOWN = "pd";
    String SHOW_DOMAIN = "sd";
    String ENABLE_PROXY = "ep";
    String PULL_REFRESH = "pr";
    String BIZ_SCENARIO = "bz";
    String TOOLBAR_MENU = "tm";
    String SHOW_PROGRESS = "sp";
    String SMART_TOOLBAR = "tb";
    String BACKGROUND_COLOR = "bc";

    String PREFETCH_LOCATION = "pl";

    String SHOW_TITLE_LOADING = "tl";

    String SHOW_OPTION_MENU = "so";
    String INTERCEPT_JUMP = "ij";

    String CLOSE_AFTER_PAY_FINISH = "cf";

    String TRANSPARENT = "tt";

    String ENABLE_SCROLLBAR = "es";

    String DELAY_RENDER = "dr";

    String CAN_DESTROY = "cd";
    /**
     * "tt" is a prefix of both "ttb" and "ttta", so only a whole-key string comparison tells
     * TRANSPARENT, TRANSPARENT_TITLE and TRANSPARENT_TITLE_TEXTAUTO apart.
     */
    String TRANSPARENT_TITLE = "ttb";

    String TITLE_BAR_COLOR = "tbc";

    String TITLE_SCROLLDISTANCE="sds";

    String THIRD_PARTY_IDENTIFY = "tpi";

    String BOUNCE_TOP_COLOR = "btc";
    String ALLOWS_BOUNCE_VERTICAL = "abv";
    /**
     * These short keys have long forms split across two places: upstrategy and obversion are
     * declared here, while nbupdate, nboffline, nburl and nbversion are the LONG_NB_* constants of
     * RVStartParams.
     */
    String NB_UPDATE ="nup";
    String NB_OFFLINE="nol";
    String NB_URL = "nbu";
    String UP_STRATEGY = "ups";
    String OB_VERSION = "opv";
    String NB_VERSION = "nbv";

    String NAV_SEARCH_BAR_TYPE = "nsbt";
    String NAV_SEARCH_BAR_PLACEHOLDER = "nsbp";
    String NAV_SEARCH_BAR_SEARCH_PLACEHOLDER = "nsbsp";
    String NAV_SEARCH_BAR_VALUE = "nsbv";
    String NAV_SEARCH_BAR_MAX_LENGTH = "nsbml";
    String BACKBTN_IMAGE = "bbi";
    String BACKBTN_TEXTCOLOR = "bbtc";
    String TITLE_COLOR = "tc";

    String TRANSPARENT_TITLE_TEXTAUTO = "ttta";
    String PRESSO_LOGIN = "ps";
    String PRESSO_LOGIN_BINDINGPAGE="psb";
    String PRESSO_LOGIN_URL="psu";
    /**
     * Unlike their neighbours, these four hold full camel-case names rather than short codes.
     * TABBARJSON, ENABLE_TABBAR and TABITEM_COUNT have the same text as
     * RVStartParams.KEY_TABBARJSON, KEY_ENABLE_TABBAR and KEY_TABITEM_COUNT.
     */
    String TABBARJSON="tabBarJson";
    String ENABLE_TABBAR="enableTabBar";
    String TABITEM_COUNT="tabItemCount";
    String PREVENT_AUTOLOGINLOOP="preventAutoLoginLoop";
    String TRANS_ANIMATE="tsam";

    String NB_OFFMODE = "nolm";

    /**
     * Holds "openUrlMethod", the same text as LONG_WEBVIEW_OPENURL_METHOD. The POST params key
     * below likewise equals LONG_WEBVIEW_OPENURL_POST_PARAMS, so the short and the long name reach
     * one entry.
     */
    String WEBVIEW_OPENURL_METHOD = "openUrlMethod";
    String WEBVIEW_OPENURL_POST_PARAMS = "openUrlPostParams"; //键：值

    String NB_APP_TYPE = "nat";
    String SHARETOKENPARAMS = "stp"; //shareToken需要的参数

    String TITLE_PENETRATE = "tp"; // 标题穿透

    String BAR_BUTTON_THEME = "bbt"; //导航栏BarButton 字体的颜色

    String KEYBOARD_HEIGHT = "keyboardHeight";


    /**
     * RV url config long name.
     */
    String LONG_URL = "url";
    /**
     * "Referer" keeps the spelling and capital letter of the HTTP request header, unlike the lower
     * camel case used by the LONG_ keys around it.
     */
    String REFERER = "Referer";
    String LONG_URL_IN_BASE64 = "urlInBase64";
    String LONG_URL_WITH_ENTRY_KEY = "entry";
    String LONG_DEFAULT_TITLE = "defaultTitle"; // Always show default title, even page title is not null
    String LONG_SUB_TITLE = "subTitle";
    String LONG_TITLE_IMAGE = "titleImage";
    String LONG_SHOW_TITLEBAR = "showTitleBar";
    String LONG_SHOW_FAVORITES = "showFavorites";
    String LONG_SHOW_REPORT_BTN = "showReportBtn";
    String LONG_SHOW_TOOLBAR = "showToolBar";
    String LONG_SHOW_LOADING = "showLoading";
    String LONG_SHOW_OPTION_MENU = "showOptionMenu"; //是否显示H5右上角功能选项
    String LONG_CLOSE_BUTTON_TEXT = "closeButtonText";
    String LONG_SSO_LOGIN_ENABLE = "ssoLoginEnabled";
    String LONG_SAFEPAY_ENABLE = "safePayEnabled";
    String LONG_READ_TITLE = "readTitle";
    String LONG_SAFEPAY_CONTEXT = "safePayContext";
    String LONG_ANTI_PHISHING = "antiPhishing";
    String LONG_PULL_REFRESH = "pullRefresh";

    String LONG_BIZ_SCENARIO = "bizScenario";

    String LONG_SHOW_PROGRESS = "showProgress";
    String LONG_SMART_TOOLBAR = "smartToolBar";
    String LONG_ENABLE_PROXY = "enableProxy";
    String LONG_CAN_PULL_DOWN = "canPullDown";
    String LONG_SHOW_DOMAIN = "showDomain";
    String LONG_PREFETCH_LOCATION = "prefetchLocation";
    String LONG_TOOLBAR_MENU = "toolbarMenu";
    String LONG_BIZ_TYPE = "bizType";

    String LONG_SHOW_TITLE_LOADING = "showTitleLoading";

    String ENABLE_FALLBACK = "enableFallback"; // 链接跳转失败时是否使用Fallback策略
    String LONG_INTERCEPT_JUMP = "interceptJump"; // 在拦截跳转时候,是否展示dialog
    String LONG_CLOSE_AFTER_PAY_FINISH = "closeAfterPayFinish"; // 确认完支付结果后自动关闭H5容器

    String LONG_FALLBACK_APP_ID = "fallbackAppId";

    /**
     * These two, like nboffmode and nbapptype below, are written all in lower case and break the
     * camel case of their neighbours, so a lookup must use the exact spelling given.
     */
    String LONG_UP_STRATEGY = "upstrategy";
    String LONG_OB_VERSION = "obversion";

    String LONG_NAV_SEARCH_BAR_TYPE = "navSearchBar_type";
    String LONG_NAV_SEARCH_BAR_PLACEHOLDER = "navSearchBar_placeholder";
    String LONG_NAV_SEARCH_BAR_SEARCH_PLACEHOLDER = "navSearchBar_searchPlaceholder";
    String LONG_NAV_SEARCH_BAR_VALUE = "navSearchBar_value";
    String LONG_NAV_SEARCH_BAR_MAX_LENGTH = "navSearchBar_maxLength";
    String LONG_BACKBTN_IMAGE = "backBtnImage";
    String LONG_BACKBTN_TEXTCOLOR = "backBtnTextColor";
    String LONG_TITLE_COLOR = "titleColor";

    String LONG_TRANSPARENT_TITLE_TEXTAUTO = "transparentTitleTextAuto";
    String LONG_TRANSPARENT_TITLE = "transparentTitle";
    String LONG_PRESSO_LOGIN = "preSSOLogin";
    String LONG_PRESSO_LOGIN_BINDINGPAGE="preSSOLoginBindingPage";
    String LONG_PRESSO_LOGIN_URL="preSSOLoginUrl";

    String LONG_NB_OFFMODE = "nboffmode";

    String LONG_WALLET_APP_NAME = "NebulaWalletAppName";
    String LONG_WALLET_APP_ICON = "NebulaWalletAppIcon";

    String LONG_PACKAGE_LOADING_SHOWN = "packageLoadingShown"; //是不是显示安装loading
    String LONG_PUSHWINDOW_WITH_TRANS_ANIM = "pushWindowWithTransAnim"; //带动画的PUSH_WINDOW

    String LONG_TITLE_PENETRATE = "titlePenetrate"; // 标题穿透

    String LONG_BAR_BUTTON_THEME = "barButtonTheme"; //导航栏BarButton 字体的颜色

    String LONG_DOWNGRADE_VERSION = "downgradeVersion";

    /**
     * AID, ONU and the two appx route keys have no short or long twin and no default in this
     * interface.
     */
    String AID = "aid";
    String ONU = "onu";
    String APPX_ROUTE_FRAMEWORK = "appxRouteFramework";
    String APPX_ROUTE_BIZPREFIX = "appxRouteBizPrefix";

    String LONG_ENABLE_SCROLLBAR = "enableScrollBar";
    String LONG_DELAY_RENDER = "delayRender";
    String LONG_CAN_DESTROY = "canDestroy";
    String LONG_TITLE_BAR_COLOR = "titleBarColor";

    String LONG_TITLE_SCROLLDISTANCE="scrollDistance";

    /**
     * 信息流卡片透传
     */
    String LONG_THIRD_PARTY_IDENTIFY = "thirdPartyIdentify";

    // AUWebView 启动参数， 回弹 View 显示颜色
    String LONG_BOUNCE_TOP_COLOR = "bounceTopColor";

    // AUWebView 启动参数，获取回弹 View 允许显示标识
    String LONG_ALLOWS_BOUNCE_VERTICAL = "allowsBounceVertical";
    String LONG_NB_APP_TYPE = "nbapptype";


    /**
     * Has the same value as the PREVENT_AUTOLOGINLOOP key above, so both names refer to one entry.
     */
    String LONG_PREVENT_AUTOLOGINLOOP="preventAutoLoginLoop";

    String LONG_SHOW_THIRDDISCLAIMER = "showThirdDisclaimer";

    String LONG_WEBVIEW_OPENURL_METHOD = "openUrlMethod";
    String LONG_WEBVIEW_OPENURL_POST_PARAMS = "openUrlPostParams"; //键：值

    String LONG_SHARETOKENPARAMS = "shareTokenParams";

    String LONG_REPORTURL = "reportUrl";

    /**
     * Defaults begin here, each named after its key with DEFAULT_ in front. Its declared type,
     * boolean, int or String, is the form the value takes: showTitleBar defaults to true and
     * showToolBar to false.
     */
    String DEFAULT_LONG_URL = "";
    String DEFAULT_LONG_DEFAULT_TITLE = "";
    String DEFAULT_LONG_TITLE_IMAGE = "";
    boolean DEFAULT_LONG_SHOW_TITLE_BAR = true;
    boolean DEFAULT_LONG_SHOW_FAVORITES = false;
    boolean DEFAULT_LONG_SHOW_REPORT_BTN = false;
    boolean DEFAULT_LONG_SHOW_TOOLBAR = false;
    boolean DEFAULT_LONG_SHOW_LOADING = false;
    String DEFAULT_LONG_CLOSE_BUTTON_TEXT = "";
    boolean DEFAULT_LONG_SSO_LOGIN_ENABLE = true;
    boolean DEFAULT_LONG_SAFE_PAY_ENABLE = true;
    String DEFAULT_LONG_SAFE_PAY_CONTEXT = "";
    boolean DEFAULT_LONG_READ_TITLE = true;
    String DEFAULT_LONG_BIZ_SCENARIO = "";
    boolean DEFAULT_LONG_ANTI_PHISHING = true;
    String DEFAULT_LONG_TOOLBAR_MENU = "";
    /**
     * "back" is the same text as RVStartParams.BACK_BEHAVIOR_BACK; the other behavior declared
     * there is "pop".
     */
    String DEFAULT_LONG_BACK_BEHAVIOR = "back";
    boolean DEFAULT_LONG_PULL_REFRESH = false;

    boolean DEFAULT_LONG_SHOW_TITLE_LOADING = false;

    boolean DEFAULT_LONG_SHOW_PROGRESS = false;
    boolean DEFAULT_LONG_SMART_TOOLBAR = false;
    boolean DEFAULT_LONG_ENABLE_PROXY = false;
    boolean DEFAULT_LONG_CAN_PULL_DOWN = true;
    boolean DEFAULT_LONG_SHOW_DOMAIN = true;
    boolean DEFAULT_LONG_PREFETCH_LOCATION = false;
    boolean DEFAULT_LONG_SHOW_OPTION_MENU = true;
    /**
     * Color.WHITE is an int constant from the Android color class, so this default is a packed
     * color int like the other color defaults.
     */
    int DEFAULT_LONG_BACKGROUND_COLOR = Color.WHITE;
    boolean DEFAULT_LONG_INTERCEPT_JUMP = true;
    boolean DEFAULT_LONG_CLOSE_AFTER_PAY_FINISH = true;

    boolean DEFAULT_LONG_TRANSPARENT = false;

    boolean DEFAULT_LONG_ENABLE_SCROLLBAR = true;

    String DEFAULT_LONG_TRANSPARENT_TITLE = "";
    int DEFAULT_LONG_BOUNCE_TOP_COLOR = 0xFFF5F5F9;
    String DEFAULT_LONG_ALLOWS_BOUNCE_VERTICAL = "";
    /**
     * The offline package defaults are plain strings: "async" for update and offline, and "try"
     * for the upgrade strategy further down.
     */
    String DEFAULT_LONG_NB_UPDATE = "async";
    String DEFAULT_LONG_NB_OFFLINE="async";
    String DEFAULT_LONG_NB_URL = "";

    String DEFAULT_LONG_UP_STRATEGY="try";
    String DEFAULT_LONG_OB_VERSION = "";
    String DEFAULT_LONG_NB_VERSION = "";

    String DEFAULT_LONG_NAV_SEARCH_BAR_TYPE = "";
    String DEFAULT_LONG_NAV_SEARCH_BAR_PLACEHOLDER = "";
    /**
     * Unlike the neighbouring search bar defaults, this one is a boolean with the value false.
     */
    boolean DEFAULT_LONG_NAV_SEARCH_BAR_SEARCH_PLACEHOLDER = false;
    String DEFAULT_LONG_NAV_SEARCH_BAR_VALUE = "";
    int DEFAULT_LONG_NAV_SEARCH_BAR_MAX_LENGTH = 0;
    String DEFAULT_LONG_BACKBTN_IMAGE = "default";
    int DEFAULT_LONG_BACKBTN_TEXTCOLOR = Color.BLACK;
    int DEFAULT_LONG_TITLE_COLOR = Color.BLACK;
    /**
     * This flag is held as the upper-case string "NO" rather than as a boolean, as are preSSOLogin
     * ("YES") and titlePenetrate ("NO").
     */
    String DEFAULT_LONG_TRANSPARENT_TITLE_TEXTAUTO = "NO";
    String DEFAULT_LONG_PRESSO_LOGIN="YES";
    String DEFAULT_LONG_PRESSO_LOGIN_BINDINGPAGE = "";
    String DEFAULT_LONG_PRESSO_LOGIN_URL = "";

    String DEFAULT_LONG_TABBARJSON = "";//导航栏数据
    String DEFAULT_LONG_ENABLE_TABBAR = "default";  //浮层导航是否显示默认不传，YES 显示 NO 不显示
    int DEFAULT_LONG_TABITEM_COUNT = -1; //为导航栏所有template并排显示设置宽度

    boolean DEFAULT_LONG_PREVENT_AUTOLOGINLOOP = false;

    boolean DEFAULT_LONG_TRANS_ANIMATE = false; //默认没动画

    /**
     * "force" is the same text as the FORCE key constant declared further down, but here it serves
     * as a value.
     */
    String DEFAULT_LONG_NB_OFFMODE = "force";

    /**
     * The URL is opened with "GET" unless a method is given. The POST params default is declared
     * next to it.
     */
    String DEFAULT_LONG_WEBVIEW_OPENURL_METHOD = "GET";
    String DEFAULT_LONG_WEBVIEW_OPENURL_POST_PARAMS = "";

    String DEFAULT_LONG_SHARETOKENPARAMS = "";

    String DEFAULT_LONG_TITLE_PENETRATE = "NO"; // 默认标题不穿透

    String DEFAULT_LONG_BAR_BUTTON_THEME = ""; //导航栏BarButton的字体颜色

    // window.AlipayJSBridge.callbacks 序列key
    String CLIENT_ID = "clientId";
    // window.AlipayJSBridge.js.message 方法参数
    String PARAM = "param";
    // window.AlipayJSBridge.js.message 方法名
    String FUNC = "func";
    // window.AlipayJSBridge.js.message 消息类型
    String MSG_TYPE = "msgType";
    // window.AlipayJSBridge.js callback参数，是否直接保存callback，便于多次调用。
    String KEEP_CALLBACK = "keepCallback";
    String START_URL = "start_up_url";
    String PROGRESS = "progress";
    String FORCE = "force";
    String TIP_CONTENT = "tip_content";
    String TITLE = "title";
    String PAGE_UPDATED = "pageUpdated";
    String APP_TYPE = "appType";
    String APP_ENGINE_TYPE = "appEngineType";
    String PAGE_ENGINE_TYPE = "pageEngineType";
    String AUTO_SHARE = "autoShare";
    /**
     * APP_ID, and APP_VERSION and ONLINE_HOST below, carry the same text as
     * RVStartParams.KEY_APP_ID, KEY_APP_VERSION and KEY_ONLINE_HOST.
     */
    String APP_ID = "appId";
    // H5字体大小
    int WEBVIEW_FONT_SIZE_LARGEST = 200;
    /**
     * The named sizes step down from LARGEST 200 through LARGER 150 and NORMAL 100 to SMALLER 75.
     * INVALID is -1, below every named size, so it cannot equal any of them.
     */
    int WEBVIEW_FONT_SIZE_LARGER = 150;
    int WEBVIEW_FONT_SIZE_NORMAL = 100;
    int WEBVIEW_FONT_SIZE_SMALLER = 75;
    int WEBVIEW_FONT_SIZE_INVALID = -1;
    String FONT_SIZE = "h5_font_size";

    String H5_PAGE_CREATE_WEBVIEW = "h5PageCreateWebView"; //h5页面创建webview,否则不创建
    String WAIT_RENDER = "waitRender"; // 首屏preload 资源用来处理无资源时hold屏

    String ONLINE_HOST = "onlineHost";
    String APP_FROM = "appFrom";
    String CUSTOM_PARAMS = "customParams"; // customParams for RVParams
    /**
     * The field names differ from their values in case ("isH5App" holds "isH5app"), so the key
     * text, not the field name, is what has to match.
     */
    String isTinyApp = "isTinyApp"; // for passing to H5AppHandler
    String isH5App = "isH5app"; // for passing to H5AppHandler
    String APP_VERSION = "appVersion";
    String SESSION_ID = "sessionId";
    String MINI_PROGRAM_WEBVIEW_TAG = "MINI-PROGRAM-WEB-VIEW-TAG";
    String AUTH_CODE_KEY = "nebulaAuthCodeKey";
    String PULL_INTERCEPT_DISTANCE = "pullInterceptDistance";//AUWebView 启动参数， 控制 pullAction 回调触发的最小滑动距离
    String PITD = "pitd";
    int DEFAULT_PULL_INTERCEPT_DISTANCE = 0;//默认没有下拉回弹操作的滑动距离限制
    String BGIU = "bgiu";
    String DEFAULT_BACKGROUND_IMAGE_URL = "";//默认没有设置backgroundImageUrl

    /**
     * 下列参数为了支持版本更新时判断是否需要使用预热的worker进行预热
     */
    String PRE_RUN_WORKER = "prerunWorker";
    String ENABLE_RENDER_MESSAGEQUEUE = "enableRenderMessageQueue";
    String BACKGROUND_IMAGE_COLOR = "backgroundImageColor"; //h5背景图色态图片
    String BGIC = "bgic";

    int DEFAULT_BACKGROUND_IMAGE_COLOR = Color.WHITE;

    String DISABLE_PAGE_ROUTE = "disablePageRoute";

    /**
     * LONG_LANDSCAPE holds "landscape", the same text as RVStartParams.KEY_LANDSCAPE.
     */
    String LONG_LANDSCAPE = "landscape";
    String LONG_PORTRAIT = "portrait";

    String START_APP_SESSION_ID="startAppSessionId";

    String FONT_SIZE_SETTING_FITABLE = "fontSizeSettingFitable";

    /**
     * 参数类型
     */
    enum ParamType {
        /**
         * Names four value types for parameters. The ordinals and natural order follow this
         * declaration, from BOOLEAN 0 to DOUBLE 3, so inserting or reordering constants shifts
         * them for any code that uses ordinals.
         */
        BOOLEAN,
        STRING,
        INT,
        DOUBLE
    }
}
