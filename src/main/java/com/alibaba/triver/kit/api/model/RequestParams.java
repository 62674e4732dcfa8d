/*
 * Abstract base for request parameters. Public fields carry the API name, login flag, version,
 * headers and parameter names to ignore, and subclasses build the payload in toMap. The app id and
 * start Bundle are fixed at construction and only exposed through getters.
 */
package com.alibaba.triver.kit.api.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class RequestParams implements Serializable {

    public String api;
    public boolean needLogin = false;
    public List<String> ignoreParams;
    public String version;
    public Map<String, String> headers;

    public abstract Map<String, Object> toMap();

    private String appId;
    private Bundle startParams;

    public RequestParams(String appId, Bundle startParams) {
        super();
        this.appId     = appId;
        this.startParams = startParams;
    }

    public String getAppId() {
        return appId;
    }

    public Bundle getStartParams() {
        return startParams;
    }
}
