/*
 * Plain fields that fastjson fills from the router config JSON; AppInfoChannel reads them.
 */
package com.alibaba.triver.appinfo.channel;

import java.util.List;

/**
 * The app info router config: the channels app infos can be fetched from and which apps each one serves.
 */
public class RouterConfigModel {
    /**
     * Returned as is by AppInfoChannel.getRouterVersion.
     */
    public String version;
    /**
     * Order matters: matchChannel takes the first channel that lists the app.
     */
    public List<ChannelModel> channels;

    public static class ChannelModel {
        public String name;
        /** "mtop", "http" or "simple". */
        public String type;
        public String onlineHost;
        public String preHost;
        /** The app ids the channel serves; "*" serves every app. */
        public List<String> appIds;
        public GuardConfig guardConfig;
    }

    /**
     * The channel to ask again when an answer fails with one of the error codes.
     */
    public static class GuardConfig {
        public List<String> errorCode;
        public String channel;
    }
}
