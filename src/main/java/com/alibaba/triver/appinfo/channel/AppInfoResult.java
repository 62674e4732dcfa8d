/*
 * Pairs the list of app infos with the name of the channel that answered with them.
 */
package com.alibaba.triver.appinfo.channel;

import java.util.List;

/**
 * The app infos one channel answered with.
 */
public class AppInfoResult {
    public String channel;
    public List<TriverAppModel> data;

    public AppInfoResult(String channel, List<TriverAppModel> data) {
        this.channel = channel;
        this.data = data;
    }
}
