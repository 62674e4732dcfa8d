/*
 * Holds fixed string names for tagging trace logs: slash-separated category paths, all under
 * "Triver/", followed by upper-case event identifiers grouped by lifecycle stage. The class holds
 * only constants and has no behaviour. In TriverRemoteLog a record's ID is eventId + "_" +
 * moduleName, so pairing TRIVER_INIT_EVENT with INIT_CATEGORY would give
 * "TRIVER_INIT_Triver/Init". Editing any value changes every string built from it.
 */
package com.alibaba.triver.trace;

public class TriverEventNames {
    /**
     * Category paths nest by segment: Launch and Runtime each have several children, such as
     * Launch/Process or Runtime/Worker, while Init and Preload have a single level.
     */
    public static final String INIT_CATEGORY = "Triver/Init";
    public static final String PRELOAD_CATEGORY = "Triver/Preload";
    public static final String LAUNCH_PROCESS_CATEGORY = "Triver/Launch/Process";
    public static final String LAUNCH_CONTAINER_CATEGORY = "Triver/Launch/Container";
    public static final String LAUNCH_APP_INFO_CATEGORY = "Triver/Launch/AppInfo";
    public static final String LAUNCH_NODE_CATEGORY = "Triver/Launch/Node";
    public static final String LAUNCH_PACKAGE_CATEGORY = "Triver/Launch/Package";
    public static final String RUNTIME_RENDER_CATEGORY = "Triver/Runtime/Render";
    public static final String RUNTIME_WORKER_CATEGORY = "Triver/Runtime/Worker";
    public static final String RUNTIME_JS_FRAMEWORK_CATEGORY = "Triver/Runtime/JSFramework";
    public static final String RUNTIME_JS_LOG_CATEGORY = "Triver/Runtime/JSLog";

    /**
     * Init and preload events; worker preload and render preload each have a start, a success and
     * a failed name.
     */
    public static final String TRIVER_INIT_EVENT = "TRIVER_INIT";
    public static final String TRIVER_NAV_INIT_EVENT = "TRIVER_NAV_INIT";
    public static final String WORKER_PRELOAD_START_EVENT = "WORKER_PRELOAD_START";
    public static final String WORKER_PRELOAD_SUCCESS_EVENT = "WORKER_PRELOAD_SUCCESS";
    public static final String WORKER_PRELOAD_FAILED_EVENT = "WORKER_PRELOAD_FAILED";
    public static final String RENDER_PRELOAD_START_EVENT = "RENDER_PRELOAD_START";
    public static final String RENDER_PRELOAD_SUCCESS_EVENT = "RENDER_PRELOAD_SUCCESS";
    public static final String RENDER_PRELOAD_FAILED_EVENT = "RENDER_PRELOAD_FAILED";

    /**
     * Process lifecycle completions; the first-process name is a separate value from the general
     * init-finish name, so the two produce different strings.
     */
    public static final String PROCESS_INIT_FINISH_EVENT = "PROCESS_INIT_FINISH";
    public static final String PROCESS_RELEASE_FINISH_EVENT = "PROCESS_RELEASE_FINISH";
    public static final String PROCESS_RESET_FINISH_EVENT = "PROCESS_RESET_FINISH";
    public static final String FIRST_PROCESS_INIT_FINISH_EVENT = "FIRST_PROCESS_INIT_FINISH";

    /**
     * App start and app restart each have a begin and a success name, but only start has a fail
     * name; the loading, exit and background names follow.
     */
    public static final String START_APP_BEGIN_EVENT = "START_APP_BEGIN";
    public static final String START_APP_SUCCESS_EVENT = "START_APP_SUCCESS";
    public static final String RESTART_APP_BEGIN_EVENT = "RESTART_APP_BEGIN";
    public static final String RESTART_APP_SUCCESS_EVENT = "RESTART_APP_SUCCESS";
    public static final String START_APP_FAIL_EVENT = "START_APP_FAIL";
    public static final String ACTIVITY_CREATE_EVENT = "ACTIVITY_CREATE";
    public static final String APP_LOADING_SHOW_SUCCESS_EVENT = "APP_LOADING_SHOW_SUCCESS";
    public static final String APP_LOADING_EXIT_SUCCESS_EVENT = "APP_LOADING_EXIT_SUCCESS";
    public static final String APP_LOADING_SHOW_ERROR_EVENT = "APP_LOADING_SHOW_ERROR";
    public static final String APP_EXIT_SUCCESS_EVENT = "APP_EXIT_SUCCESS";
    public static final String APP_MOVE_BACKGROUND_SUCCESS_EVENT = "APP_MOVE_BACKGROUND_SUCCESS";

    /**
     * App info names follow the start, success and fail pattern, with one extra name for a
     * description record.
     */
    public static final String APP_INFO_START_EVENT = "APP_INFO_START";
    public static final String APP_INFO_SUCCESS_EVENT = "APP_INFO_SUCCESS";
    public static final String APP_INFO_FAIL_EVENT = "APP_INFO_FAIL";
    public static final String APP_INFO_DESC_EVENT = "APP_INFO_DESC";

    /**
     * App and page each have create, enter and exit names: START_APP_CREATE pairs with
     * START_PAGE_CREATE, APP_ENTER with PAGE_ENTER, and APP_EXIT with PAGE_EXIT.
     */
    public static final String START_APP_CREATE_EVENT = "START_APP_CREATE";
    public static final String APP_ENTER_EVENT = "APP_ENTER";
    public static final String APP_EXIT_EVENT = "APP_EXIT";
    public static final String START_PAGE_CREATE_EVENT = "START_PAGE_CREATE";
    public static final String PAGE_ENTER_EVENT = "PAGE_ENTER";
    public static final String PAGE_EXIT_EVENT = "PAGE_EXIT";
    public static final String IS_AVAILABLE_EVENT = "IS_AVAILABLE";

    /**
     * Package steps run from download through install to loading; the main package has start and
     * finish names, while the all-package step has only a finish name.
     */
    public static final String DOWNLOAD_START_EVENT = "DOWNLOAD_START";
    public static final String DOWNLOAD_SUCCESS_EVENT = "DOWNLOAD_SUCCESS";
    public static final String INSTALL_SUCCESS_EVENT = "INSTALL_SUCCESS";
    public static final String GET_INSTALL_PATH_EVENT = "GET_INSTALL_PATH";
    public static final String MAIN_PACKAGE_LOAD_START_EVENT = "MAIN_PACKAGE_LOAD_START";
    public static final String MAIN_PACKAGE_LOAD_FINISH_EVENT = "MAIN_PACKAGE_LOAD_FINISH";
    public static final String ALL_PACKAGE_LOAD_FINISH_EVENT = "ALL_PACKAGE_LOAD_FINISH";

    /**
     * Engine init has a start, success and fail trio, and render creation has start and success
     * names, plus separate names for the authorize and preload-hit paths, main HTML loading,
     * snapshots, destroy and web view errors.
     */
    public static final String INIT_ENGINE_START_EVENT = "INIT_ENGINE_START";
    public static final String INIT_ENGINE_SUCCESS_EVENT = "INIT_ENGINE_SUCCESS";
    public static final String INIT_ENGINE_FAIL_EVENT = "INIT_ENGINE_FAIL";
    public static final String CREATE_RENDER_START_EVENT = "CREATE_RENDER_START";
    public static final String CREATE_AUTHORIZE_RENDER_EVENT = "CREATE_AUTHORIZE_RENDER";
    public static final String RENDER_PRELOAD_HIT_EVENT = "RENDER_PRELOAD_HIT";
    public static final String CREATE_RENDER_SUCCESS_EVENT = "CREATE_RENDER_SUCCESS";
    public static final String LOAD_MAIN_HTML_EVENT = "LOAD_MAIN_HTML";
    public static final String LOAD_MAIN_HTML_PERMISSION_FAIL_EVENT = "LOAD_MAIN_HTML_PERMISSION_FAIL";
    public static final String LOAD_MAIN_HTML_FINISHED_EVENT = "LOAD_MAIN_HTML_FINISHED";
    public static final String LOAD_SNAPSHOT_EVENT = "LOAD_SNAPSHOT";
    public static final String RENDER_TEMPLATE_SNAPSHOT_EVENT = "RENDER_TEMPLATE_SNAPSHOT";
    public static final String RENDER_DESTROY_EVENT = "RENDER_DESTROY";
    public static final String ON_WEBVIEW_ERROR_EVENT = "ON_WEBVIEW_ERROR";
    public static final String ON_WEBVIEW_SSL_ERROR_EVENT = "ON_WEBVIEW_SSL_ERROR";

    /**
     * Worker steps mirror the render group with create, preload-hit and destroy names, and add
     * names for script loading.
     */
    public static final String CREATE_WORKER_EVENT = "CREATE_WORKER";
    public static final String WORKER_PRELOAD_HIT_EVENT = "WORKER_PRELOAD_HIT";
    public static final String LOAD_APPX_EVENT = "LOAD_APPX";
    public static final String LOAD_INDEX_JS_EVENT = "LOAD_INDEX_JS";
    public static final String LOAD_PLUGIN_JS_EVENT = "LOAD_PLUGIN_JS";
    public static final String WORKER_DESTROY_EVENT = "WORKER_DESTROY";

    /**
     * Script error names for worker and render, followed by names for remote log and load records
     * tied to APPX.
     */
    public static final String WORKER_JS_ERROR_EVENT = "WORKER_JS_ERROR";
    public static final String RENDER_JS_ERROR_EVENT = "RENDER_JS_ERROR";
    public static final String REMOTE_APPX_LOG_EVENT = "REMOTE_APPX_LOG";
    public static final String APPX_APP_LOADED_EVENT = "APPX_APP_LOADED";
    public static final String APPX_PAGE_LOADED_EVENT = "APPX_PAGE_LOADED";

}
