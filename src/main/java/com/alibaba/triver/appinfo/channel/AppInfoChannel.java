/*
 * Keeps one process-wide router config, parsed from JSON, and answers which channel serves an app
 * and which channel has a given name. The config sits in a volatile field that updateConfig swaps
 * as a whole. Each reader copies it into a local first, so one call works on a single config even
 * if another thread replaces it midway. Until a config with channels is parsed, every lookup
 * returns null. The class also derives a stable 0 to 99 bucket for the device from its utdid.
 */
package com.alibaba.triver.appinfo.channel;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.ut.device.UTDevice;

/**
 * Holds the app info router config and picks the channel that serves an app.
 */
public class AppInfoChannel {

    private static final String LOG_TAG = "AppInfoCenter";
    private static final AppInfoChannel INSTANCE = new AppInfoChannel();

    /**
     * Null before the first update and after an empty or unparsable one.
     */
    private volatile RouterConfigModel config;

    public static AppInfoChannel getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the router config with the given JSON; an empty or unreadable config routes nothing.
     */
    public void updateConfig(String configJson) {
        RouterConfigModel model = null;
        if (!TextUtils.isEmpty(configJson)) {
            try {
                // On a parse error model stays null, so a bad config clears the previous one
                // instead of keeping it.
                model = JSON.parseObject(configJson, RouterConfigModel.class);
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "router config parse error", e);
            }
        }
        config = model;
    }

    /**
     * The first channel that lists appId (or "*"), or null to use the default client.
     */
    public RouterConfigModel.ChannelModel matchChannel(String appId, String url) {
        RouterConfigModel current = config;
        if (current == null || current.channels == null || TextUtils.isEmpty(appId)) {
            return null;
        }
        // List order decides. With channel A listing "*" and a later channel B listing "app1",
        // app1 goes to A because A comes first.
        for (RouterConfigModel.ChannelModel channel : current.channels) {
            if (channel != null && channel.appIds != null && (channel.appIds.contains(appId) || channel.appIds.contains("*"))) {
                return channel;
            }
        }
        return null;
    }

    public RouterConfigModel.ChannelModel getChannel(String name) {
        RouterConfigModel current = config;
        if (current == null || current.channels == null || name == null) {
            return null;
        }
        for (RouterConfigModel.ChannelModel channel : current.channels) {
            // Exact, case-sensitive match on the name; the first channel with that name wins.
            if (channel != null && name.equals(channel.name)) {
                return channel;
            }
        }
        return null;
    }

    public String getRouterVersion() {
        RouterConfigModel current = config;
        return current == null ? null : current.version;
    }

    /**
     * The device's bucket, 0 to 99, from its utdid.
     */
    public int getUtdidHash() {
        String utdid = UTDevice.getUtdid(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        // Taking the remainder before abs keeps the result in 0..99: a hash of -1234 gives -34,
        // then 34. A missing utdid falls into bucket 0.
        return utdid == null ? 0 : Math.abs(utdid.hashCode() % 100);
    }
}
