/*
 * Supplies grouped configuration to the mini-program container from the SDK's mini config JSON,
 * adjusting a few entries by the host app key. getConfigsByGroup flattens one named group into
 * string values and then applies group-specific rules. The JSI worker app-id list is kept or
 * forced by an app-key allow list, a preload check time gets a default, and preload scheduler
 * points are cleared when preload is enabled. The map is rebuilt from the current mini config on
 * every call, and getConfigsByGroupAndName reads one entry from that rebuilt map.
 */
package com.alibaba.alibctriver.proxy;

import com.alibaba.alibctriver.util.AlibcTriverHelper;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AliBcTriverConfigProxy implements IConfigProxy {

    private static final String TAG = AliBcTriverConfigProxy.class.getSimpleName();

    /**
     * Name of the allow list passed to AlibcTriverHelper.isAppKeyAllowed to decide whether the
     * preload adjustment below applies.
     */
    private static final String KEY_PRELOAD_APPKEY = "preload_appkey";
    private static final String GROUP_TRIVER_COMMON_CONFIG = "triver_common_config";
    private static final String KEY_JSI_WORKER_APPKEY = "jsi_worker_appkey";
    private static final String KEY_JSI_WORKER_APP_ID_LIST = "jsiWorkerAppIdList";
    private static final String KEY_OPEN_PRELOAD = "openPreload";

    @Override
    public Map<String, String> getConfigsByGroup(String configGroup) {

        String appKey = AlibcTradeCommon.getAppKey();
        Map<String, String> configs = new HashMap<>(16);
        JSONObject miniConfig = AlibcTriverHelper.getMiniConf();
        boolean needPreload = AlibcTriverHelper.isAppKeyAllowed(KEY_PRELOAD_APPKEY);

        try {
            // With no mini config the caller gets an empty map, not null.
            if (null == miniConfig) {
                return configs;
            }
            JSONObject groupConfig = miniConfig.getJSONObject(configGroup);
            if (null != groupConfig) {
                Set<String> keys = groupConfig.keySet();
                for (String key : keys) {
                    Object value = groupConfig.get(key);
                    // String.valueOf turns nested objects into their JSON text and a JSON null
                    // into the text "null".
                    configs.put(key, String.valueOf(value));
                }
            }
            if ("ariver_common_config".equals(configGroup)) {
                // Array of app keys, or the entry "all", that are allowed to use the JSI worker
                // list.
                JSONArray ignoreAtppkey = miniConfig.getJSONArray(KEY_JSI_WORKER_APPKEY);
                if (null != ignoreAtppkey) {
                    String appIdList = configs.get(KEY_JSI_WORKER_APP_ID_LIST);
                    // When the group has no list, a listed app key or "all" fills it with ["all"];
                    // when it has one, it is dropped unless the key or "all" is listed. For
                    // example, with keys ["k1"] and app key k2, an existing list is removed.
                    JSONArray appIdArray = JSONArray.parseArray(appIdList);
                    if (null == appIdArray) {
                        if (ignoreAtppkey.contains(appKey) || ignoreAtppkey.contains("all")) {
                            configs.put(KEY_JSI_WORKER_APP_ID_LIST, "[\"all\"]");
                        }
                    } else {
                        if (!ignoreAtppkey.contains(appKey) && !ignoreAtppkey.contains("all")) {
                            configs.remove(KEY_JSI_WORKER_APP_ID_LIST);
                        }
                    }
                }
            } else if (GROUP_TRIVER_COMMON_CONFIG.equals(configGroup)) {
                // Supplies "0" only when the group itself gave no value.
                if (!configs.containsKey("appInfoPreloadCheckTime")) {
                    configs.put("appInfoPreloadCheckTime", "0");
                }
            }

            // The remaining step applies only to triver_common_config and only for app keys in the
            // preload allow list.
            if (!needPreload || !GROUP_TRIVER_COMMON_CONFIG.equals(configGroup)) {
                return configs;
            }
            /*
             *  开启预加载时，debug 包或 SDK 版本高于 4.9.3.0，
             *  将 needClosedPreloadSchedulerPoints 置为空
             */
            if ("true".equals(configs.get(KEY_OPEN_PRELOAD))) {
                try {
                    if (AlibcCommonUtils.isApkDebug(AlibcTradeCommon.context)) {
                        configs.put("needClosedPreloadSchedulerPoints", "");
                    } else {
                        if (AlibcCommonUtils.compileVersion("5.0.1.0", "4.9.3.0") > 0) {
                            configs.put("needClosedPreloadSchedulerPoints", "");
                        }
                    }
                } catch (Exception e) {
                    // A failure in the build check is logged here, so the map built so far is
                    // still returned.
                    AlibcLogger.e(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any parse error ends processing early; entries added before the failure are still
            // returned.
            AlibcLogger.e(TAG, "data parse exception: " + e.getMessage());
        }
        return configs;
    }

    @Override
    public String getConfigsByGroupAndName(String configGroup, String configName, String defaultValue) {
        // The default is returned only when the key is absent; a key present with the text "null"
        // returns that text.
        Map<String, String> map = getConfigsByGroup(configGroup);
        if (map != null && map.containsKey(configName)) {
            return map.get(configName);
        }
        return defaultValue;
    }

    @Override
    public String getCustomConfigsByGroup(String configGroup) {
        // No custom config is provided; callers always get null.
        return null;
    }

    @Override
    public void registerListener(String configGroup, IConfigProxy.ConfigListener listener) {
    }

    @Override
    public void unregisterListener(String configGroup, IConfigProxy.ConfigListener listener) {
    }

}
