/*
 * Enumerates error kinds, each pairing a string code with an Android string resource id; toJson
 * builds an errorCode and errorMsg object from them, resolving the message text through
 * InternationalUtil when called.
 */
package com.alibaba.triver.kit.api.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.R;
import com.alibaba.triver.kit.api.utils.InternationalUtil;

/**
 * 错误码的集合
 */
public enum TriverError {
    EMPTY_REQUEST_APP("AI_EMPTY_REQUEST_APP", R.string.triver_appinfo_empty_request_app),
    SYSTEM_ERROR("AC_SYSTEM_ERROR", R.string.triver_system_error),
    INVALID_APP_URL("AC_INVALID_APP_URL", R.string.triver_appinfo_invalid_app_url),
    BAD_APP_CONFIG("AC_BAD_APP_CONFIG", R.string.triver_appinfo_bad_app_config),
    PARAM_ERROR("AC_PARAM_ERROR", R.string.triver_appinfo_param_error),
    INVALID_OPERATION("INVALID_OPERATION", R.string.triver_appinfo_invalid_operation),
    JSC_INIT_TIMEOUT("RT_JSC_INIT_TIMEOUT", R.string.triver_appinfo_jsc_init_timeout),
    LAUNCHER_COMMON_ERROR("AC_LAUNCHER_COMMON_ERROR", R.string.triver_appinfo_launcher_common_error);

    public String errorCode;
    public int errorMsgResId;

    TriverError(String errorCode, int errorMsgResId) {
        this.errorCode = errorCode;
        this.errorMsgResId = errorMsgResId;
    }

    /**
     * Creates a new object on every call; the message is fetched from errorMsgResId each time
     * rather than cached, so it reflects what InternationalUtil returns at that moment.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        object.put("errorCode", errorCode);
        object.put("errorMsg", InternationalUtil.getString(errorMsgResId));

        return object;
    }
}
