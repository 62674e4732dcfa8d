/*
 * Pulls app-info tuning values from the remote config proxy and pushes them into AppInfoCache: an
 * important-app list from the triver_app_info_sync group, and sync/async load limits from
 * triver_common_config. initAppInfoConfig reads both groups once, then registers listeners that
 * reread a group whenever it changes. A missing or empty group leaves the current settings
 * untouched, and parse failures are logged rather than thrown.
 */
package com.alibaba.triver.appinfo.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.List;
import java.util.Map;

/**
 * {"path":"com.alibaba.triver.appinfo.core.AppInfoConfigManager","description":"AppInfo远程配置管理"}
 **/
public class AppInfoConfigManager {
    /**
     * 配置分组
     */
    public static final String APP_INFO_SYNC_GROUP = "triver_app_info_sync";

    /**
     * Its value is expected to be a JSON array of AcceleratorConfig.ConfigItem objects.
     */
    public static final String IMPORTANT_LIST_KEY = "importantList";
    public static final String MAX_SYNC_SECONDS_KEY = "maxSyncSeconds";
    public static final String MAX_ASYNC_SECONDS_KEY = "maxAsyncSeconds";

    /**
     * The context argument is not used. The two initial reads run outside the try, so a failure
     * there reaches the caller, while a failure while registering listeners is only logged.
     */
    public static void initAppInfoConfig(Context context) {
        updateAppInfoConfig();
        updateCommonConfig();
        try {
            RVProxy.get(IConfigProxy.class).registerListener(APP_INFO_SYNC_GROUP, new IConfigProxy.ConfigListener() {
                @Override
                public void onConfigUpdate(Map<String, String> configMap) {
                    // The pushed configMap is ignored; the whole group is read again through the
                    // proxy, so initial load and updates share one parsing routine.
                    updateAppInfoConfig();
                }
            });

            RVProxy.get(IConfigProxy.class).registerListener("triver_common_config", new IConfigProxy.ConfigListener() {
                @Override
                public void onConfigUpdate(Map<String, String> configMap) {
                    updateCommonConfig();
                }
            });
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
    }
    
    public static void updateAppInfoConfig() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup(APP_INFO_SYNC_GROUP);
        if (null == configs || configs.isEmpty()) {
            return;
        }
        
        String importantListStr = configs.get(IMPORTANT_LIST_KEY);
        if (!TextUtils.isEmpty(importantListStr)) {
            try {
                List<AcceleratorConfig.ConfigItem> configList = JSONObject.parseObject(importantListStr,
                        new TypeReference<List<AcceleratorConfig.ConfigItem>>() {}, new Feature[0]);
                // A JSON literal null parses to null and is skipped, which keeps the current
                // important list.
                if (null != configList){ 
                    AppInfoCache.updateImportantList(configList);
                }
            } catch (Exception e) {
                RVLogger.e("AppInfoCenter", "updateConfig parse error", e);
            }
        }
    }

    public static void updateCommonConfig(){
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
        if (null == configs || configs.isEmpty()) {
            return;
        }
        
        try {
            // -1 marks a key absent from the group and is passed through unchanged, e.g. only
            // maxAsyncSeconds=600 set gives updateLoadSeconds(-1, 600).
            long maxAsyncSeconds = -1, maxSyncSeconds = -1;
            String asyncStr = configs.get(MAX_ASYNC_SECONDS_KEY);
            String syncStr = configs.get(MAX_SYNC_SECONDS_KEY);
            if (!TextUtils.isEmpty(asyncStr)) {
                // A non-numeric value throws NumberFormatException, caught below, so neither limit
                // is updated in that round even if the other one was valid.
                maxAsyncSeconds = Long.parseLong(asyncStr); 
            }
            if (!TextUtils.isEmpty(syncStr)) {
                maxSyncSeconds = Long.parseLong(syncStr); 
            }
            
            // Argument order is sync first, then async, the reverse of the order the values were
            // read above.
            AppInfoCache.updateLoadSeconds(maxSyncSeconds, maxAsyncSeconds);
        } catch (Exception e) {
            RVLogger.e("AppInfoCenter", "updateLoadSeconds error", e);
        }
    }
}
