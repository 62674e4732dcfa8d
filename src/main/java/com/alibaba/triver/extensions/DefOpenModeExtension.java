/*
 * Decides how a mini-app instance is opened, using config groups read through IConfigProxy.
 * getOpenMode returns multi-instance only when the app id appears in the JSON array stored under
 * multiInstanceWhiteList in triver_white_list_config. It returns single-instance otherwise,
 * including on any lookup or parse error. getSingleMode picks clear-top when the getSingleMode
 * value in triver_common_config equals "clearTop" ignoring case, and new-instance otherwise.
 * getMaxInstanceCount reads maxInstanceCount from the same group, with a floor of 2.
 */
package com.alibaba.triver.extensions;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.point.TriverOpenModeProxy;

import java.util.List;
import java.util.Map;

public class DefOpenModeExtension implements TriverOpenModeProxy {
    /**
     * Floor and fallback for the maximum instance count, used when the config is absent, empty,
     * unparseable or below this value.
     */
    private static final int DEFAULT_MAX_INSTANCE_COUNT = 2;

    @Override
    public OpenMode getOpenMode(String appId, Uri appUri, List<RVAppRecord> mAppRecords) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_white_list_config");
            if (configs != null) {
                if (!TextUtils.isEmpty(configs.get("multiInstanceWhiteList"))) {
                    JSONArray apps = JSON.parseArray(configs.get("multiInstanceWhiteList"));
                    // Only String elements are compared, so a numeric element in the array never
                    // matches, even when its digits equal appId.
                    for (Object app : apps) {
                        if (app instanceof String && TextUtils.equals((String) app, appId)) {
                            return OpenMode.MULTI_INSTANCE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.e("TriverOpenModePoint", "getOpenMode error", e);
        }

        // Reached when the config group is null, the whitelist is empty, the id is not listed, or
        // an exception was caught.
        return OpenMode.SINGLE_INSTANCE;
    }

    @Override
    public SingleMode getSingleMode(String appId, Uri appUri) {
        try {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (configs != null) {
                if (!TextUtils.isEmpty(configs.get("getSingleMode")) &&
                        "clearTop".equalsIgnoreCase(configs.get("getSingleMode"))) {
                    Log.e("DefOpenModeExtension", "getSingleMode clearTop");
                    // 清top模式
                    return SingleMode.CLEAR_TOP;
                } else {
                    // 新实例模式
                    Log.e("DefOpenModeExtension", "getSingleMode newInstance");
                    // Any value other than clearTop, including a missing key, gives NEW_INSTANCE;
                    // the final return also covers a null config group or a caught exception.
                    return SingleMode.NEW_INSTANCE;
                }
            }

        } catch (Throwable throwable) {
            Log.e("DefOpenModeExtension", "getSingleMode exception", throwable);
        }
        return SingleMode.NEW_INSTANCE;
    }

    @Override
    public int getMaxInstanceCount(String appId, Uri appUri) {
        return getConfiguredMaxInstanceCount();
    }

    private int getConfiguredMaxInstanceCount() {
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configs != null) {
            String max = configs.get("maxInstanceCount");
            if (!TextUtils.isEmpty(max)) {
                try {
                    int config = Integer.parseInt(max);
                    // Values below the floor are raised to it: "0" or "1" gives 2, and "5" gives
                    // 5. A non-integer such as "abc" throws NumberFormatException, which also
                    // falls back to 2.
                    return (config < DEFAULT_MAX_INSTANCE_COUNT) ? DEFAULT_MAX_INSTANCE_COUNT : config;
                } catch (Exception e) {
                    RVLogger.e("TROrangeController", "getMaxInstanceCount parseInt error", e);
                    return DEFAULT_MAX_INSTANCE_COUNT;
                }
            }
        }
        return DEFAULT_MAX_INSTANCE_COUNT;
    }

}
