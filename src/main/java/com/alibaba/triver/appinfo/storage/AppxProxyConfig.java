/*
 * Process-wide holder of a proxy host and an on/off flag, read through two getters.
 */
package com.alibaba.triver.appinfo.storage;

/**
 * The debug proxy the base library (appx) files may be fetched from instead of its package: off until a debug tool sets it.
 */
public class AppxProxyConfig {
    private static final AppxProxyConfig INSTANCE = new AppxProxyConfig();

    /**
     * Volatile, so a reader on any thread sees the latest values; they start as null and false.
     */
    private volatile String proxyHost;
    private volatile boolean proxyOpen;

    public static AppxProxyConfig getInstance() {
        return INSTANCE;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public boolean isProxyOpen() {
        return proxyOpen;
    }
}
