/*
 * Pushes a list of edited authorization entries to local permission storage and to remote
 * services, all on the network executor. Entries are sorted by type: device entries go to
 * AuthenticationProxy, user-info entries become a scope diff that applyScopeChanges sends (or
 * invalidateAccessToken when there are only removals), and subscription domains are serialized and
 * sent by uploadDomainChanges. The helpers read and write the cached access token and per-scope
 * flags in KVStorageProxy under keys built with TokenKeys. Entries are changed in place: granted
 * flags are cleared, and required flags are rolled back when a user-info request fails. The
 * combined outcome goes to SubmitCallback.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.jsapi.mtop.MtopHeaderBuilder;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.extension.auth.TokenKeys;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.SendMtopRequestClient;
import com.alibaba.triver.support.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthSettingsSubmitter {
    /**
     * submit the authorization settings to remote
     */
    void submitAuthChanges(final App app, final List<AuthStatusEntity> list, final SubmitCallback callback) {
        // Runs on the NETWORK executor because every helper below makes a synchronous request; the
        // callback is therefore invoked on that worker thread, not on the caller's thread.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NETWORK).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null list returns before any work, so the callback is not invoked in that
                    // case.
                    if (list == null) {
                        return;
                    }
                    // updateSuccess starts true and is only ever lowered, so any failing step
                    // makes the whole submit report failure.
                    boolean updateSuccess = true;
                    boolean hasUserInfoScope = false;
                    boolean hasSubscribeInfo = false;
                    List<AuthStatusEntity> deviceScopeList = new ArrayList<>();
                    List<AuthStatusEntity> subscribeList = new ArrayList<>();
                    // Only entries whose granted flag is set are dispatched. Device and user-info
                    // flags are cleared here. Subscription flags are cleared later, while the
                    // entry is serialized.
                    for (AuthStatusEntity entity : list) {
                        if (entity.isGranted()) {
                            if (entity.getType() == AuthStatusEntity.AuthType.Device) {
                                deviceScopeList.add(entity);
                                entity.setGranted(false);
                            } else if (entity.getType() == AuthStatusEntity.AuthType.UserInfo) {
                                hasUserInfoScope = true;
                                entity.setGranted(false);
                            } else if (entity.getType() == AuthStatusEntity.AuthType.Subscribe) {
                                hasSubscribeInfo = true;
                                subscribeList.add(entity);
                            }
                        } else {
                            // A non-granted subscription domain is still queued if any child is
                            // granted, and the break adds it only once. Example: children [A not
                            // granted, B granted] adds the parent once, when B is reached.
                            if (entity.getChildren() != null && !entity.getChildren().isEmpty()) {
                                for (AuthStatusEntity child : entity.getChildren()) {
                                    if ( child.isGranted()) {
                                        subscribeList.add(entity);
                                        hasSubscribeInfo = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!deviceScopeList.isEmpty()) {
                        AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
                        String userId = RVProxy.get(RVAccountService.class).getUserId(app);
                        for (AuthStatusEntity entity : deviceScopeList) {
                            // Passes each device entry's current required value as the permission
                            // state for this user and app.
                            authenticationProxy.setPermissionState(userId, app.getAppId(), app, entity.getKey(), null, entity.isRequired());
                        }
                    }
                    List<String> insertScopes = new ArrayList<>();
                    List<String> deleteScopes = new ArrayList<>();
                    // Once any user-info entry is granted, every UserInfo entry in the list is
                    // sent, changed or not, sorted by required value. Example: scope.userInfo
                    // required and scope.addressList not gives insert [scope.userInfo] and delete
                    // [scope.addressList].
                    if (hasUserInfoScope) {
                        //process userInfo
                        for (AuthStatusEntity entity : list) {
                            if (entity.getType() != AuthStatusEntity.AuthType.UserInfo) {
                                continue;
                            }
                            if (entity.isRequired()) {
                                insertScopes.add(entity.getKey());
                            } else {
                                deleteScopes.add(entity.getKey());
                            }
                        }
                    }
                    // Any insertion goes through applyScopeChanges with both lists. Removals alone
                    // invalidate the whole access token instead. On failure each entry's required
                    // flag is flipped back to its previous value.
                    if (!insertScopes.isEmpty()) {
                        updateSuccess = applyScopeChanges(app, insertScopes, deleteScopes);
                        if (!updateSuccess) {
                            // if the operation fails, change back the authSetting
                            for (AuthStatusEntity entity : list) {
                                if (deleteScopes.contains(entity.getKey())) {
                                    entity.setRequired(true);
                                } else if (insertScopes.contains(entity.getKey())) {
                                    entity.setRequired(false);
                                }
                            }
                        }
                    } else if (!deleteScopes.isEmpty()) {
                        updateSuccess = invalidateAccessToken(app);
                        if (!updateSuccess) {
                            // if the operation fails, change back the authSetting
                            for (AuthStatusEntity entity : list) {
                                if (deleteScopes.contains(entity.getKey())) {
                                    entity.setRequired(true);
                                }
                            }
                        }
                    }
                    //process subscribe info
                    JSONArray jsonArray = new JSONArray();
                    // Each queued domain becomes {"domainKey","status":"accept"|"reject"} plus
                    // "resourceItems" with every child's resourceKey and status, not only the
                    // changed children.
                    if (hasSubscribeInfo) {
                        for (AuthStatusEntity entity : subscribeList) {
                            JSONObject object = new JSONObject();
                            object.put("domainKey", entity.getKey());
                            if (entity.isRequired()) {
                                object.put("status", "accept");
                            } else {
                                object.put("status", "reject");
                            }
                            jsonArray.add(object);
                            if (entity.isGranted()) {
                                entity.setGranted(false);
                            }
                            if (entity.getChildren() != null && !entity.getChildren().isEmpty()) {
                                JSONArray children = new JSONArray();
                                for (AuthStatusEntity child : entity.getChildren()){
                                    JSONObject childObj = new JSONObject();
                                    childObj.put("resourceKey", child.getKey());
                                    if (child.isRequired()) {
                                        childObj.put("status", "accept");
                                    } else {
                                        childObj.put("status", "reject");
                                    }
                                    children.add(childObj);
                                    if (child.isGranted()) {
                                        child.setGranted(false);
                                    }
                                }
                                object.put("resourceItems", children);
                            }
                        }
                    }
                    // A failed subscription upload lowers updateSuccess, but the entry flags are
                    // not restored.
                    if (!jsonArray.isEmpty() && !uploadDomainChanges(app, jsonArray)) {
                        updateSuccess = false;
                    }

                    // The same retry message string is passed whether the result is true or false.
                    callback.onResult(updateSuccess, RVProxy.get(RVEnvironmentService.class).getApplicationContext().getResources().getString(R.string.triver_system_error_and_retry));

                } catch (Throwable e) {
                    // Any exception, including a JSON parse error raised inside applyScopeChanges,
                    // ends here and is only logged, so the callback is not called.
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Returns false without a request when there is nothing to send or the app has no AppModel.
     * Otherwise it sends the domain items as a JSON string in one synchronous request and returns
     * that response's success flag.
     */
    private boolean uploadDomainChanges(App app, JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.isEmpty() || app == null || app.getData(AppModel.class) == null) {
            return false;
        }
        SendMtopRequestClient.CommonParam commonParam = new SendMtopRequestClient.CommonParam();
        commonParam.addData("domainItems", jsonArray.toJSONString());
        commonParam.api = "mtop.taobao.openlink.miniapp.resource.authChange";
        commonParam.v = "1.0";
        commonParam.needLogin = true;
        SendMtopRequestClient clienst = new SendMtopRequestClient();
        SendMtopRequestClient.CommonResponse commonResponse = clienst.executeSync(app, null, commonParam);
        return commonResponse.success;
    }

    /**
     * Reads the cached token stored under appKey + "token". If there is no token string, or the
     * token has no accessToken value, it returns true because there is nothing to revoke.
     * Otherwise it sends the token and appKey with an appId header, and deletes the cached token
     * only after a successful response.
     */
    public boolean invalidateAccessToken(App app) {
        TBAccessToken accessToken = null;
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        String tokenStr = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
        if (!TextUtils.isEmpty(tokenStr)) {
            accessToken = new TBAccessToken(tokenStr);
        }
        String tokenValue = accessToken != null ? accessToken.accessToken : null;
        if (TextUtils.isEmpty(tokenValue)) {
            return true;
        }
        SendMtopParams sendMtopParams = new SendMtopParams(app.getAppId(), app.getStartParams());
        sendMtopParams.addData("accessToken", tokenValue);
        sendMtopParams.addData("appKey", appModel.getAppInfoModel().getAppKey());
        sendMtopParams.api = "mtop.taobao.openlink.auth.accesstoken.invalid";
        sendMtopParams.needLogin = true;
        sendMtopParams.v = "1.0";
        Map<String, String> headers = new HashMap<>();
        headers.put(MtopHeaderBuilder.appIdKey, app.getAppId());
        sendMtopParams.setHeaders(headers);
        SendMtopResponse sendMtopResponse = RVProxy.get(IMtopProxy.class).requestInnerSync(sendMtopParams);
        if (sendMtopResponse != null && sendMtopResponse.success) {
            RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
        }
        // A null response counts as failure, and the cached token is kept.
        if (sendMtopResponse == null) {
            return false;
        }
        return sendMtopResponse.success;
    }

    /**
     * Takes one of two paths. With a cached token that is not marked as failed, it sends a
     * scope-to-boolean diff. Without one, it requests a new token for the inserted scopes. Returns
     * whether the remote side accepted the change.
     */
    private boolean applyScopeChanges(App app, List<String> insertScopeList, List<String> deletScopeList) {
        TBAccessToken accessToken = null;
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        String tokenStr = RVProxy.get(KVStorageProxy.class).getString(app.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
        if (!TextUtils.isEmpty(tokenStr)) {
            accessToken = new TBAccessToken(tokenStr);
        }
        if (accessToken != null && !accessToken.isFailure()) {
            String tokenValue = accessToken.accessToken;
            SendMtopRequestClient.CommonParam commonParam = new SendMtopRequestClient.CommonParam();
            JSONObject object = new JSONObject();
            // Example: insert [scope.userInfo] and delete [scope.addressList] give
            // {"scope.userInfo":true,"scope.addressList":false}. A key in both lists ends as false
            // because deletions are written last.
            for (String key : insertScopeList) {
                object.put(key, true);
            }
            for (String key : deletScopeList) {
                object.put(key, false);
            }
            commonParam.addData("scopeAuthDiffs", object.toJSONString());
            commonParam.addData("accessToken", tokenValue);
            commonParam.api = "mtop.taobao.miniapp.auth.change";
            commonParam.needLogin = true;
            commonParam.v = "1.0";
            SendMtopRequestClient client = new SendMtopRequestClient();
            SendMtopRequestClient.CommonResponse commonResponse = client.executeSync(app, null, commonParam);

            // After success, each scope's state is cached as the string "true" or "false" under
            // key + "scope", and these cached flags are read back by the status fetcher.
            if (commonResponse.success) {
                for (String key : insertScopeList) {
                    RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), TokenKeys.buildStorageKey(app, key + "scope"), "true");
                }
                for (String key : deletScopeList) {
                    RVProxy.get(KVStorageProxy.class).putString(app.getAppId(), TokenKeys.buildStorageKey(app, key + "scope"), "false");
                }
            } else {
                // Either form of the expired-token error (error code, or the "ret" array in the
                // body) drops the cached token, so the next submit takes the token-request path.
                if (TextUtils.equals(commonResponse.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                    RVProxy.get(KVStorageProxy.class).remove(app.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
                }
                // parseObject throws if data is not JSON. The exception reaches the catch in
                // submitAuthChanges, so no callback is sent.
                if (commonResponse.data != null && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", JSONObject.parseObject(commonResponse.data).getString("ret"))) {
                    RVProxy.get(KVStorageProxy.class).remove(app.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
                }
            }
            return commonResponse.success;
        }

        // no valid token, use authScopes to get the token
        final SendMtopRequestClient.CommonParam commonParam = new SendMtopRequestClient.CommonParam();
        JSONArray array = new JSONArray();
        array.addAll(insertScopeList);
        commonParam.addData("authScopes", array.toJSONString());
        commonParam.api = "mtop.taobao.openlink.miniapp.auth.token.get";
        commonParam.needLogin = true;
        commonParam.v = "1.0";
        SendMtopRequestClient client = new SendMtopRequestClient();
        SendMtopRequestClient.CommonResponse commonResponse = client.executeSync(app, null, commonParam);
        JSONObject result = null;

        if (commonResponse.success && commonResponse.data != null) {
            result = JSONObject.parseObject(commonResponse.data);
        }
        // A failed response, null data or an empty JSON object all return false, and nothing is
        // stored.
        if (result == null || result.isEmpty()) {
            return false;
        } else {
            KVStorageProxy kvStorageProxy = RVProxy.get(KVStorageProxy.class);
            // Returns true even when no storage proxy is available, in which case nothing is
            // cached.
            if (kvStorageProxy != null) {
                kvStorageProxy.putString(app.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"), result.toJSONString());
                for (String key : insertScopeList){
                    kvStorageProxy.putString(app.getAppId(), TokenKeys.buildStorageKey(app, key + "scope"), "true");
                }
            }
            return true;
        }
    }

    /**
     * Gets the overall success flag and a user-facing message.
     */
    public interface SubmitCallback {
        void onResult(boolean result, String message);
    }
}
