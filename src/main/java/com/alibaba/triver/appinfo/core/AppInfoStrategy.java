/*
 * The three ways app info may be loaded: background refresh, blocking refresh, or local cache
 * only.
 */
package com.alibaba.triver.appinfo.core;

public enum  AppInfoStrategy {

    ASYNC_LOAD("asyncLoad"),
    SYNC_LOAD("syncLoad"),
    NONE("localLoad");

    private String name;

    AppInfoStrategy (String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only "syncLoad" maps to SYNC_LOAD; any other value, including null and "localLoad", gives
     * ASYNC_LOAD.
     */
    public static AppInfoStrategy getStrategy(String strategy) {
        if ("syncLoad".equals(strategy)) {
            return SYNC_LOAD;
        }
        return ASYNC_LOAD;
    }
}
