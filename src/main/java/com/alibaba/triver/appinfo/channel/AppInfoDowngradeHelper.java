/*
 * Builds and recognises a failed CommonResponse that marks a fall-back to the default request,
 * using a fixed error code as the marker.
 */
package com.alibaba.triver.appinfo.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.List;

public class AppInfoDowngradeHelper {
    private static final String DOWNGRADE_ERROR_CODE = "ERR_DOWNGRADE_TO_DEFAULT_REQUEST";

    public static CommonResponse<List<TriverAppModel>, JSONObject> createDowngradeResponse() {
        CommonResponse<List<TriverAppModel>, JSONObject> downgradeResponse = new CommonResponse<>();
        downgradeResponse.success = false;
        downgradeResponse.errorCode = DOWNGRADE_ERROR_CODE;
        downgradeResponse.errorMsg = "出现异常降级到mtop请求";
        return downgradeResponse;
    }

    /**
     * A null response also counts as a downgrade, so null is handled the same way as a response
     * carrying the marker code.
     */
    public static boolean isDowngradeResponse(CommonResponse<List<TriverAppModel>, JSONObject> resp) {
        if (resp == null) {
            return true;
        }
        if (TextUtils.equals(DOWNGRADE_ERROR_CODE, resp.errorCode)) {
            return true;
        }
        return false;
    }
}
