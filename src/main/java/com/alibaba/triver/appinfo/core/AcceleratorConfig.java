/*
 * Serializable cache-timing limits in milliseconds (24 h sync, 1 h async by default), plus a list
 * of important apps whose expired flag and server timeStamp decide when they are refetched.
 */
package com.alibaba.triver.appinfo.core;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class AcceleratorConfig implements Serializable {
    public long maxSyncTime = 24 * 3600 * 1000L;
    public long maxAsyncTime = 1 * 3600 * 1000L;

    public List<ConfigItem> important;

    public static class ConfigItem implements Serializable {
        public String appId;
        public String strategy;
        public long timeStamp;
        /**
         * New items start expired, so an app stays flagged until a sync succeeds for it.
         */
        public boolean expired = true;
    }

    /**
     * Scans the list and returns the first item with this appId, or null when appId is empty,
     * there is no list, or nothing matches.
     */
    public ConfigItem getImportantConfig(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (important == null) {
            return null;
        }
        for (ConfigItem item : important) {
            if (item != null && appId.equals(item.appId)) {
                return item;
            }
        }
        return null;
    }

    public long getMaxSyncTime() {
        return maxSyncTime;
    }

    public long getMaxAsyncTime() {
        return maxAsyncTime;
    }
}
