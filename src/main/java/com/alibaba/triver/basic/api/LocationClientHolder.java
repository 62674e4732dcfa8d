/*
 * Process-wide singleton that creates one location client lazily and lets it be torn down and
 * rebuilt; both methods lock the holder, so creation and release never interleave.
 */
package com.alibaba.triver.basic.api;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;

/**
 * Keeps the one location client that getLocation requests share, created on first use.
 */
public class LocationClientHolder {
    private static final LocationClientHolder INSTANCE = new LocationClientHolder();
    private AMapLocationClient client;

    public static LocationClientHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The context matters only on the first call after construction or release; later calls return
     * the existing client whatever context they pass.
     */
    public synchronized AMapLocationClient getClient(Context context) {
        if (client == null) {
            client = new AMapLocationClient(context);
        }
        return client;
    }

    /**
     * After release, the next getClient builds a fresh client.
     */
    public synchronized void release() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
    }
}
