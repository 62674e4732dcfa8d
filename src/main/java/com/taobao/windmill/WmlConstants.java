/*
 * String keys shared by the windmill code. All but ORG_URL and LOADING_TYPE carry the _wml_
 * prefix: ORG_URL has no underscore prefix, and LOADING_TYPE starts with _loading.
 */
package com.taobao.windmill;

/**
 * 常量类
 */
public class WmlConstants {


    public static final String ORG_URL = "orgUrl";

    public static final String CODE = "_wml_code";

    public static final String PATH = "_wml_path";

    public static final String USER_AGENT = "_wml_user_agent";

    public static final String FRAME_TYPE = "_wml_frame_type";

    public static final String LOADING_TYPE = "_loading_type";

    public static final String SKIP = "_wml_skip";

    public static final String DEBUG = "_wml_debug";

    public static final String KEEP_ALIVE = "_wml_keep_alive";

    public static final String SINGLETON = "_wml_singleton";

    public static final String EXTRA_DATA = "_wml_extra_data";

    public static final String ENABLE_MULTIPROCESS = "_wml_enable_multiprocess";

    public static final String DIRECT_URL = "_wml_direct_url";

    public static final String APP_TYPE = "_wml_app_type";

}
