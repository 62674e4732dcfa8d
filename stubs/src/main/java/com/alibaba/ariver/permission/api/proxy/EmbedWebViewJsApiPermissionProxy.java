package com.alibaba.ariver.permission.api.proxy;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's EmbedWebViewJsApiPermissionProxy: whether a JSAPI call from an embedded web view is stopped.
public interface EmbedWebViewJsApiPermissionProxy extends Proxiable {
    boolean shouldInterceptJSApiCall(String method, Page fromPage, String appId, String host, JSONObject params);
}
