/*
 * Saves a list of scope settings to the local permission store and to the server. updateScopes
 * sends local-API items to AuthenticationProxy for the current user. It sorts the other items into
 * granted and revoked scope names, then calls syncAuthorization if any are granted and
 * invalidateToken otherwise. Both paths read the stored access token as JSON from KVStorageProxy,
 * under a key built from the app id and the app key plus "token". With no usable token,
 * syncAuthorization requests a new one for the granted scopes. Otherwise it sends a diff and
 * updates the cached per-scope flags. resultCallback is invoked only from the diff request's
 * listener.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.LangResourceUtil;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.support.ui.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link StatusItemEntity}更新类
 *
 */
@Deprecated
public class StatusUpdater {

    /**
     * Supplies the app id, start params and AppModel used for storage keys and request fields. It
     * is set once in the constructor.
     */
    App app;

    public StatusUpdater(App app) {
        this.app = app;
    }

    /**
     * A null list returns at once. An empty list leaves scopeNicks empty and so invalidates the
     * token. Example: [A local on, B on, C off] writes A through the proxy, then syncs with
     * granted [B] and revoked [C].
     */
    public void updateScopes(List<StatusItemEntity> items, final ResultCallback resultCallback) {
        if(items == null) {
            return;
        }

        List<String> scopeNicks = new ArrayList<String>();
        List<String> invalidScopeNicks = new ArrayList<String>();

        AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
        RVAccountService accountService = RVProxy.get(RVAccountService.class);
        // Read once for all items. If the user id is empty or no proxy is registered, local items
        // are skipped, but they still stay out of the server lists.
        String userId = accountService.getUserId(null);
        for (StatusItemEntity item : items) {
            if(item.isLocalApi) {
                if(authenticationProxy != null && !TextUtils.isEmpty(userId)) {
                    authenticationProxy.setPermissionState(userId, item.appId, null, item.scopeName, null, item.hasAccess);
                }
                continue;
            }
            if(item.hasAccess) {
                scopeNicks.add(item.scopeName);
            }else{
                invalidScopeNicks.add(item.scopeName);
            }
        }

        // Example: [B off, C off] gives empty scopeNicks, so the token is invalidated and no diff
        // is sent.
        if(!scopeNicks.isEmpty()) {
            syncAuthorization(scopeNicks, invalidScopeNicks, resultCallback);
        }else{
            // 已获得的scope都被取消了, 那么需要废弃token
            invalidateToken();
        }
    }

    /**
     * Returns Error 10 when no token is stored. Otherwise it starts the invalidate request without
     * waiting for it, removes the stored token and returns SUCCESS whatever the network result.
     */
    public BridgeResponse invalidateToken() {
        KVStorageProxy kvStorageProxy = RVProxy.get(KVStorageProxy.class);
        String key = AuthStatusFetcher.buildStorageKey(app.getAppId(), getAppKey2(app)+ "token");
        String tokenJson = kvStorageProxy.getString(app.getAppId() , key);
        TBAccessToken accessToken = null;
        if(!TextUtils.isEmpty(tokenJson)) {
            accessToken = new TBAccessToken(tokenJson);
        }
        String token = accessToken != null ? accessToken.accessToken : null;
        if(TextUtils.isEmpty(token)) {
            return new BridgeResponse.Error(10, LangResourceUtil.getString(R.string.ariver_engine_api_unauthorized_user_info));
        }
        // An anonymous RequestParams whose toMap sends only the token and the app key; the token
        // is captured from this method.
        RequestParams params = new RequestParams(app.getAppId(), app.getStartParams()) {
            @Override
            public Map<String, Object> toMap() {
                Map<String, Object> requestDataMap = new HashMap<String, Object>();
                requestDataMap.put("accessToken", token);
                requestDataMap.put("appKey", getAppKey2(app));
                return requestDataMap;
            }
        };
        params.api = "mtop.taobao.openlink.auth.accesstoken.invalid";
        params.version = "1.0";
        INetworkProxy networkProxy = RVProxy.get(INetworkProxy.class);
        networkProxy.executeAsync(params, new INetworkProxy.RequestListener() {
            @Override
            public void onSuccess(ResponseDO rdo) {

            }

            @Override
            public void onFailure(ResponseDO rdo) {

            }
        });
        // The stored token is removed right after the request is queued, so the local copy is gone
        // even if the server call fails.
        kvStorageProxy.remove(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), getAppKey2(app) + "token"));

        return BridgeResponse.SUCCESS;
    }

    /**
     * Chooses between two requests based on the stored token. When it is missing or reports
     * isFailure, a token request is sent for the granted scopes; otherwise a diff is sent with the
     * existing token.
     */
    public void syncAuthorization(final List<String> scopeNicks, final List<String> invalidScopeNicks, final ResultCallback resultCallback) {
        KVStorageProxy kvStorageProxy = RVProxy.get(KVStorageProxy.class);
        String tokenJson = kvStorageProxy.getString(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), getAppKey2(app) + "token"));
        TBAccessToken accessToken = null;
        if(!TextUtils.isEmpty(tokenJson)) {
            accessToken = new TBAccessToken(tokenJson);
        }
        if(accessToken == null || accessToken.isFailure()) {
            // The invoker app id is the template id when present, otherwise the app id itself. The
            // same rule is used at 415.
            RequestParams params = new AuthorizeParams(app.getAppId(), app.getStartParams(), !TextUtils.isEmpty(getTemplateId2(app)) ? getTemplateId2(app) : app.getAppId(), scopeNicks);
            params.api = "mtop.taobao.openlink.miniapp.auth.token.get";
            params.version = "1.0";
            INetworkProxy networkProxy = RVProxy.get(INetworkProxy.class);
            networkProxy.executeAsync(params, new INetworkProxy.RequestListener() {
                @Override
                public void onSuccess(ResponseDO rdo) {
                    // The cache is written only on a successful response with a non-empty body and
                    // "data" object. That object is stored verbatim as the new token, and each
                    // granted scope is marked "true". Revoked scopes are not written on this path,
                    // and parse errors are swallowed.
                    if(rdo != null && rdo.success) {
                        try {
                            byte[] data = rdo.data;
                            if(data != null && data.length > 0) {
                                String resultStr = new String(data, Charset.forName("UTF-8"));
                                if (!TextUtils.isEmpty(resultStr)) {
                                    JSONObject results = JSON.parseObject(resultStr);
                                    JSONObject dataObject = results.getJSONObject("data");
                                    if (dataObject != null && !dataObject.isEmpty()) {
                                        KVStorageProxy kvStorageProxy = RVProxy.get(KVStorageProxy.class);
                                        if (kvStorageProxy != null) {
                                            kvStorageProxy.putString(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), getAppKey2(app) + "token"), dataObject.toJSONString());
                                            for (String scopeNick : scopeNicks) {
                                                kvStorageProxy.putString(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), scopeNick + "scope"), "true");
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            // do nothing
                        }
                    }
                }

                @Override
                public void onFailure(ResponseDO rdo) {
                    
                }
            });
        } else {
            final String token = accessToken.accessToken;
            RequestParams params = new RequestParams(app.getAppId(), app.getStartParams()) {
                @Override
                public Map<String, Object> toMap() {
                    // Builds the diff with granted scopes set to true, then revoked ones set to
                    // false. Example: [B] and [C] give {"B":true,"C":false}, sent as a JSON
                    // string. A name in both lists ends up false because it is put last.
                    JSONObject scopeAuthDiff = new JSONObject();
                    for(String scopeNick : scopeNicks) {
                        scopeAuthDiff.put(scopeNick, true);
                    }
                    for (String scopeNick : invalidScopeNicks) {
                        scopeAuthDiff.put(scopeNick, false);
                    }
                    Map<String, Object> requestDataMap = new HashMap<String, Object>();
                    requestDataMap.put("scopeAuthDiffs", scopeAuthDiff.toJSONString());
                    requestDataMap.put("accessToken", token);
                    requestDataMap.put("mainAppId", app.getAppId());
                    requestDataMap.put("invokerAppId", !TextUtils.isEmpty(getTemplateId2(app)) ? getTemplateId2(app) : app.getAppId());
                    return requestDataMap;
                }
            };
            params.api = "mtop.taobao.miniapp.auth.change";
            params.version = "1.0";
            INetworkProxy networkProxy = RVProxy.get(INetworkProxy.class);
            networkProxy.executeAsync(params, new INetworkProxy.RequestListener() {
                @Override
                public void onSuccess(ResponseDO rdo) {
                    // Mirrors the diff into the per-scope cache so local reads match what was
                    // sent.
                    for (String scopeNick : scopeNicks) {
                        RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), scopeNick + "scope"), "true");
                    }
                    for (String scopeNick : invalidScopeNicks) {
                        RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), scopeNick + "scope"), "false");
                    }
                    resultCallback.onResult(true, null);
                }

                @Override
                public void onFailure(ResponseDO rdo) {
                    // Two expiry signals are checked: the error code, and the body's "ret" field
                    // as a one-element JSON array string. Either one removes the stored token, so
                    // the next sync takes the token-request path.
                    if (TextUtils.equals(rdo.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                        RVProxy.get(KVStorageProxy.class).remove(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), getAppKey2(app) + "token"));
                    }
                    try {
                        if (rdo.data != null && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", JSONObject.parseObject(new String(rdo.data)).getString("ret"))) {
                            RVProxy.get(KVStorageProxy.class).remove(app.getAppId(), AuthStatusFetcher.buildStorageKey(app.getAppId(), getAppKey2(app) + "token"));
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                    // Reports failure with the server's message after any token cleanup.
                    resultCallback.onResult(false, rdo.errorMsg);
                }
            });
        }
    }


    /**
     * Receives the outcome of the diff request: success with a null message, or failure with the
     * server's errorMsg.
     */
    public interface ResultCallback {
        void onResult(boolean success, String errorMsg);
    }

    /**
     * Request body for the token request. The scope names are copied into a JSONArray at
     * construction and sent as a JSON string under "authScopes".
     */
    public static class AuthorizeParams extends RequestParams {
        private String mainAppId;
        private String invokerAppId;
        private JSONArray authScopes;

        public AuthorizeParams(String mainAppId, Bundle startParams, String invokerAppId, List<String> authScopes) {
            super(mainAppId, startParams);
            this.invokerAppId = invokerAppId;
            this.mainAppId = mainAppId;
            this.authScopes = new JSONArray();
            this.authScopes.addAll(authScopes);
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> requestDataMap = new HashMap<String, Object>();
            requestDataMap.put("mainAppId", mainAppId);
            requestDataMap.put("invokerAppId", invokerAppId);
            requestDataMap.put("authScopes", authScopes.toJSONString());
            return requestDataMap;
        }
    }

    /**
     * Returns null when the app, its AppModel or its AppInfoModel is missing; otherwise returns
     * the app key.
     */
    public String getAppKey2(App app) {
        if(app != null){
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null) {
                return appModel.getAppInfoModel().getAppKey();
            }
        }
        return null;
    }

    /**
     * Returns null when any link from the app down to the template config is missing, which makes
     * callers fall back to the app id.
     */
    public String getTemplateId2(App app) {
        if(app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                return appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
            }
        }
        return null;
    }
}
