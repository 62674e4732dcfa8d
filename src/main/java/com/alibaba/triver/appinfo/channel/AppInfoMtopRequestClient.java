package com.alibaba.triver.appinfo.channel;

/**
 * The router's "mtop" channel: the gateway request of the default client, with the channel's guard config.
 */
public class AppInfoMtopRequestClient extends AppInfoDefaultRequestClient {
}
