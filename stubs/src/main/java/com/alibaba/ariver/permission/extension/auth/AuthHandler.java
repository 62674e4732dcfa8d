package com.alibaba.ariver.permission.extension.auth;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.permission.api.RVFlag;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the kernel's open-auth flow. There is no user here to show the grant dialog to, so the
// user's earlier answers decide first: every requested scope (default "auth_base") must be recorded as
// granted for the app (the KV storage entry TokenKeys.buildStorageKey(app, scope + "scope") = "true", as
// the auth settings write it); otherwise the call is refused with error 11 and no code is asked for. Then
// it asks the gateway for the code (a request that needs the user's session); a refusal of the gateway
// (e.g. nobody signed in) is answered with error 11 and its message. A granted request answers
// {authCode, authSuccessScopes}.
public class AuthHandler {
    public static final int ERROR_USER_NOT_GRANT = 11;
    static final String AUTH_CODE_API = "mtop.taobao.openlink.miniapp.auth.code.get";

    private final Context context;
    private final App app;
    private final BridgeCallback callback;
    private final String sessionId;

    public AuthHandler(Context context, App app, BridgeCallback callback, String sessionId) {
        this.context = context;
        this.app = app;
        this.callback = callback;
        this.sessionId = sessionId;
    }

    public void startAuth(String platform, Page page, String appId, String url, List<String> scopeNicks,
                          String isvAppId, Map extInfo, boolean showErrorTip, Map<String, String> appExtInfo,
                          Bundle extras) {
        List<String> scopes = new ArrayList<String>(scopeNicks == null ? new ArrayList<String>() : scopeNicks);
        if (scopes.isEmpty()) {
            scopes.add("auth_base");
        }
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        for (String scope : scopes) {
            String granted = storage == null ? null : storage.getString(app.getAppId(),
                    TokenKeys.buildStorageKey(app, scope + "scope"));
            if (!"true".equals(granted)) {
                callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_USER_NOT_GRANT, "用户未授权"));
                return;
            }
        }
        IMtopProxy proxy = RVProxy.get(IMtopProxy.class);
        if (proxy == null) {
            callback.sendBridgeResponse(BridgeResponse.UNKNOWN_ERROR);
            return;
        }
        SendMtopParams params = new SendMtopParams(app.getAppId(), app.getStartParams());
        params.api = AUTH_CODE_API;
        params.needLogin = true;
        params.addData("appId", appId);
        params.addData("scopes", JSON.toJSONString(scopes));
        if (isvAppId != null) {
            params.addData("isvAppId", isvAppId);
        }
        SendMtopResponse response = proxy.requestSync(app, params);
        if (response == null || !response.success) {
            callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_USER_NOT_GRANT,
                    response == null ? "授权失败" : String.valueOf(response.errorMsg)));
            return;
        }
        JSONObject body = response != null && response.success && response.data != null
                ? JSON.parseObject(new String(response.data, Charset.forName("UTF-8"))) : null;
        JSONObject data = body == null ? null : body.getJSONObject("data");
        String authCode = data == null ? null : data.getString("authCode");
        if (authCode == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_USER_NOT_GRANT,
                    response == null ? "授权失败" : String.valueOf(response.errorMsg)));
            return;
        }
        RVFlag.setOpenAuthGrantFlag(sessionId, true);
        JSONObject result = new JSONObject();
        result.put("authCode", authCode);
        result.put("authSuccessScopes", new JSONArray(new ArrayList<Object>(scopes)));
        callback.sendJSONResponse(result);
    }
}
