/*
 * The worker asks this extension for cached JSAPI answers, keyed by app id and API name, with the
 * App passed along.
 */
package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;

/**
 * Extension point through which the worker keeps JSAPI results it may answer from cache (for
 * instance getSystemInfo); null or an empty object means nothing is cached.
 */
public interface JSApiCachePoint extends Extension {
    JSONObject getJsapiCacheData(String appId, String apiName, App app);
}
