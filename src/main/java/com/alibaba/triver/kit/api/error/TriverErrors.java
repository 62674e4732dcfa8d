/*
 * Translates raw failure codes from the launch steps (app info update, package download, plugin
 * download, start and others) into user-facing error codes and messages. Each enum constant pairs
 * a code string with a string resource. mapError picks a constant or builds a prefixed code from
 * the step name and code, and returns an ErrorWrapper holding the code, the text and a display
 * flag. The two match helpers test codes in the form mapError produces.
 */
package com.alibaba.triver.kit.api.error;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.R;
import com.alibaba.triver.kit.api.utils.InternationalUtil;

public enum TriverErrors {

    AI_EMPTY_REQUEST_APP("AI_EMPTY_REQUEST_APP", R.string.triver_appinfo_empty_request_app),
    AI_SYSTEM_ERROR("AI_SYSTEM_ERROR", R.string.triver_system_error),
    AI_NO_APP_INFO("AI_NO_APP_INFO", R.string.triver_ai_no_app_info),
    AI_RPC_EXCEPTION("AI_RPC_EXCEPTION", R.string.triver_ai_rpc_error),
    AI_TIMEOUT("AI_TIMEOUT", R.string.triver_ai_timeout),
    PKG_REQ_TIMEOUT("PKG_REQ_TIMEOUT", R.string.triver_pkg_req_timeout),
    PKG_REQ_UNZIP_EXCEPTION("PKG_REQ_UNZIP_EXCEPTION", R.string.triver_pkg_unzip_error),
    PKG_REQ_DOWNLOAD_ERROR("PKG_REQ_DOWNLOAD_ERROR", R.string.triver_pkg_req_error),
    PKG_REQ_PLUGIN_UNZIP_EXCEPTION("PKG_REQ_PLUGIN_UNZIP_EXCEPTION", R.string.triver_pkg_plugin_unzip_error),
    PKG_REQ_PLUGIN_DOWNLOAD_ERROR("PKG_REQ_PLUGIN_DOWNLOAD_ERROR", R.string.triver_pkg_plugin_req_error),
    APPX_CHECK_FAILED("APPX_CHECK_FAILED", R.string.triver_appx_check_fail),
    CTN_LAUNCH_NO_URL("CTN_LAUNCH_NO_URL", R.string.triver_ctn_launch_no_url),
    CTN_ENGINE_INIT_FAIL("CTN_ENGINE_INIT_FAIL", R.string.triver_ctn_engine_init_fail);

    private static final String TAG = "TriverErrors";
    /**
     * Prefix for unmapped update-step codes; isUpdateErrorCode and isMtopErrorCodeMatch spell out
     * the same text literally.
     */
    private static final String APP_INFO_PREFIX = "AI_CODE_";
    private static final String PKG_REQ_PREFIX = "PKG_REQ_ERROR_";
    private static final String PKG_REQ_PLUGIN_PREFIX = "PKG_REQ_PLUGIN_ERROR_";
    // 引擎初始化失败错误状态码
    public static final String ENGINE_INIT_FAIL_CODE = "0";
    /**
     * Separator in a code "4" download message: the text before the first '|' becomes the request
     * code.
     */
    public static final String SPLIT = "|";
    /**
     * Appended to the offline step name, so plugin downloads arrive with step "OFFLINEPlugin".
     */
    public static final String STAGE_PLUGIN = "Plugin";

    /**
     * Code string given to callers; for every constant here it equals the constant's own name.
     */
    public String errorCode;
    public int errorMsgResId;

    TriverErrors(String errorCode, int errorMsgResId) {
        this.errorCode = errorCode;
        this.errorMsgResId = errorMsgResId;
    }

    /**
     * Builds a two-key object with the code and the message that InternationalUtil resolves from
     * the resource id.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        result.put("errorCode", errorCode);
        result.put("errorMsg", InternationalUtil.getString(errorMsgResId));
        return result;
    }

    /**
     * Result of mapError: a code, a message and a display flag. The private constructor means
     * instances come only from the convertFrom factories.
     */
    public static class ErrorWrapper {
        public String errorCode;
        public String errorMsg;
        /**
         * Stays false unless setNeedShowErrorMsg is called, which mapError does only for prefixed
         * codes built from raw input.
         */
        public boolean needShowErrorMsg = false;

        private ErrorWrapper() {
        }

        /**
         * Returns this so it can be chained onto convertFrom.
         */
        ErrorWrapper setNeedShowErrorMsg(boolean needShowErrorMsg) {
            this.needShowErrorMsg = needShowErrorMsg;
            return this;
        }

        /**
         * Copies the constant's code and resolves its message resource; a null constant yields
         * null.
         */
        static ErrorWrapper convertFrom(TriverErrors error) {
            if (error != null) {
                ErrorWrapper ew = new ErrorWrapper();
                ew.errorCode = error.errorCode;
                ew.errorMsg = InternationalUtil.getString(error.errorMsgResId);
                return ew;
            }
            return null;
        }

        /**
         * Keeps the given code and message as they are, with no resource lookup.
         */
        static ErrorWrapper convertFrom(String errorCode, String errorMsg) {
            ErrorWrapper ew = new ErrorWrapper();
            ew.errorCode = errorCode;
            ew.errorMsg = errorMsg;
            return ew;
        }
    }

    /**
     * Chooses the mapping by step name; a null or unrecognized step falls into the last branch. A
     * code with no specific case drops to the final line and passes through unchanged, e.g. step
     * OFFLINE with code "9" returns code "9" and the given message.
     */
    public static ErrorWrapper mapError(@Nullable String step, String code, String errorMsg) {
        if (TextUtils.equals(step, StepType.UPDATE.name())) {
            if (TextUtils.equals(code, TriverErrors.AI_SYSTEM_ERROR.errorCode)) {
                return ErrorWrapper.convertFrom(TriverErrors.AI_SYSTEM_ERROR);
            } else if (TextUtils.equals(code, TriverErrors.AI_EMPTY_REQUEST_APP.errorCode)) {
                return ErrorWrapper.convertFrom(TriverErrors.AI_EMPTY_REQUEST_APP);
            } else if ("1".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.AI_NO_APP_INFO);
            } else if ("2".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.AI_RPC_EXCEPTION);
            } else if ("3".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.AI_TIMEOUT);
            } else {
                // Unknown update codes keep their value behind a prefix, e.g. "2111" becomes
                // "AI_CODE_2111", with the raw message and the display flag set.
                return ErrorWrapper.convertFrom(APP_INFO_PREFIX + code, errorMsg).setNeedShowErrorMsg(true);
            }
        } else if (TextUtils.equals(step, StepType.OFFLINE.name())) {
            if ("3".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.PKG_REQ_TIMEOUT);
            } else if ("5".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.PKG_REQ_UNZIP_EXCEPTION);
            } else if ("4".equals(code)) {
                try {
                    // For "404|not found" the code becomes "PKG_REQ_ERROR_404". A message without
                    // '|' makes indexOf return -1 and substring throw, as does a null message;
                    // both land in the catch.
                    String pkgRequestCode = errorMsg.substring(0, errorMsg.indexOf(SPLIT));
                    return ErrorWrapper.convertFrom(PKG_REQ_PREFIX + pkgRequestCode, errorMsg).setNeedShowErrorMsg(true);
                } catch (Exception e) {
                    RVLogger.e(TAG, e);
                    // Fallback keeps the generic download code and the raw message, with the
                    // display flag left false.
                    return ErrorWrapper.convertFrom(TriverErrors.PKG_REQ_DOWNLOAD_ERROR.errorCode, errorMsg);
                }
            }
        } else if (TextUtils.equals(step, StepType.OFFLINE.name() + STAGE_PLUGIN)) {
            if ("5".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.PKG_REQ_PLUGIN_UNZIP_EXCEPTION);
            } else if ("4".equals(code)) {
                try {
                    // Same parsing as the package case, but with the plugin prefix.
                    String pkgRequestCode = errorMsg.substring(0, errorMsg.indexOf(SPLIT));
                    return ErrorWrapper.convertFrom(PKG_REQ_PLUGIN_PREFIX + pkgRequestCode, errorMsg).setNeedShowErrorMsg(true);
                } catch (Exception e) {
                    RVLogger.e(TAG, "plugin: " + e);
                    return ErrorWrapper.convertFrom(TriverErrors.PKG_REQ_PLUGIN_DOWNLOAD_ERROR.errorCode, errorMsg);
                }
            }
        } else if (TextUtils.equals(step, StepType.START.name())) {
            // Only code "6" is mapped here; the message is kept rather than taken from the
            // resource.
            if ("6".equals(code)) {
                return ErrorWrapper.convertFrom(TriverErrors.CTN_LAUNCH_NO_URL.errorCode, errorMsg);
            }
        } else {
            // Reached for any step other than the four names above, including null.
            if ("7".equals(code)) {
                // APPX 校验失败
                return ErrorWrapper.convertFrom(TriverErrors.APPX_CHECK_FAILED.errorCode, errorMsg);
            }
            if (ENGINE_INIT_FAIL_CODE.equals(code)) {
                // 引擎初始化失败
                return ErrorWrapper.convertFrom(TriverErrors.CTN_ENGINE_INIT_FAIL);
            }
        }
        return ErrorWrapper.convertFrom(code, errorMsg);
    }

    /**
     * 判断错误码是否命中 2111
     */
    public static boolean isUpdateErrorCode(String code) {
        // Accepts both the bare code and the prefixed form mapError gives unmapped update codes.
        return TextUtils.equals("AI_CODE_" + "2111", code)
                || TextUtils.equals("2111", code);
    }

    /**
     * Prefix test, so "21110" also matches mtopCode "2111"; a null code returns false.
     */
    public static boolean isMtopErrorCodeMatch(String code, String mtopCode) {
        if(code == null){
            return false;
        }
        return code.startsWith(mtopCode)
                || code.startsWith("AI_CODE_" + mtopCode);
    }
}
