package com.alibaba.ariver.app.api.mtop;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the kernel's gateway (mtop) request: the API, its version, data, headers and the
// request options a mini-app may set.
public class SendMtopParams {
    public String api;
    public String v = "1.0";
    public boolean needLogin;
    public boolean needAuth;
    public boolean ignoreAuth;
    public Boolean forceLogin;
    public String accountSite;
    public String sessionOption;
    public String dataType;
    public String method;
    public String mpHost;
    public String pageUrl;
    public String ttid;
    public String userAgent;
    public long timer;
    public int wuaFlag;

    private final String appId;
    private final Bundle startParams;
    private final Map<String, String> dataMap = new LinkedHashMap<String, String>();
    private final Map<String, String> extraDataMap = new HashMap<String, String>();
    private final Map<String, String> parameterMap = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>();

    public SendMtopParams(String appId, Bundle startParams) {
        this.appId = appId;
        this.startParams = startParams;
    }

    public String getAppId() { return appId; }

    public Bundle getStartParams() { return startParams; }

    public void addData(String key, String value) { dataMap.put(key, value); }

    public Map<String, String> getDataMap() { return dataMap; }

    public Map<String, String> getExtraDataMap() { return extraDataMap; }

    public Map<String, String> getParameterMap() { return parameterMap; }

    public void addHeader(String key, String value) { headers.put(key, value); }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    public Map<String, String> getHeaders() { return headers; }
}
