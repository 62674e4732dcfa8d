package com.alibaba.ariver.permission.extension.auth;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the kernel's extension point that may take over a getAuthCode call.
public interface GetAuthCodeInterceptPoint extends Extension {
    /** True when the extension answered the call itself. */
    boolean interceptGetAuthCode(Page page, ApiContext apiContext, JSONObject request, BridgeCallback callback);
}
