/*
 * Builds the authorization lists shown in the settings UI. getAuthStatusList combines three
 * sources into AuthStatusEntity items: device permissions from AuthenticationProxy, user-info
 * scopes from the authSetting object of PermissionSettingPointImpl, and subscription domains with
 * nested resource items. The deprecated StatusItemEntity path merges local permissions with a
 * remote auth check, which uses the cached access token and the per-scope flags that
 * AuthSettingsSubmitter writes, found by the same "token" and "scope" key suffixes.
 * getScopeDisplayName resolves every label: first from permission config in the app or its
 * plugins, then from a built-in string-resource table.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.extensions.PermissionSettingPointImpl;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.model.SubscribeDomainItemModel;
import com.alibaba.triver.kit.api.model.SubscribeResouceItemModel;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.support.ui.R;
import com.alibaba.triver.support.ui.SupportUiUtils;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthStatusFetcher {
    /**
     * Fallback display-name resources used when no permission config names a scope. Several scope
     * keys share one string, for example scope.scan and scope.camera both map to the camera label.
     */
    private static final ConcurrentHashMap<String, Integer> scopeTitleResIds = new ConcurrentHashMap<>();

    static {
        scopeTitleResIds.put("getLocation", R.string.triver_location);
        scopeTitleResIds.put("scope.location", R.string.triver_location);
        scopeTitleResIds.put("scope.audioRecord", R.string.triver_microphone);
        scopeTitleResIds.put("scope.scan", R.string.triver_camera);
        scopeTitleResIds.put("scope.camera", R.string.triver_camera);
        scopeTitleResIds.put("scope.album", R.string.triver_photo);
        scopeTitleResIds.put("scope.saveImage", R.string.triver_photo);
        scopeTitleResIds.put("scope.stopAudioRecord", R.string.triver_microphone);
        scopeTitleResIds.put("scope.cancelAudioRecord", R.string.triver_microphone);
        scopeTitleResIds.put("scope.saveVideoToPhotosAlbum", R.string.triver_photo);
        scopeTitleResIds.put("scope.shareTokenImageSilent", R.string.triver_photo);
        scopeTitleResIds.put("scope.userInfo", R.string.triver_userinfo);
        scopeTitleResIds.put("scope.addressList", R.string.triver_addresslist);
    }

    /**
     * get authorization settings
     */
    public static List<AuthStatusEntity> getAuthStatusList(App app) {
        List<AuthStatusEntity> authStatusList = new ArrayList<>();
        PermissionSettingPointImpl permissionSettingPoint = new PermissionSettingPointImpl();
        permissionSettingPoint.setNode(new WeakReference<>(app));
        // The returned setting holds an authSetting object and a subscriptionsSetting array. If it
        // is null, the method returns an empty list.
        JSONObject authSetting = permissionSettingPoint.getSetting("", false);
        if (authSetting != null) {
            JSONObject authsetting = authSetting.getJSONObject("authSetting");
            JSONArray subscribeInfoList = authSetting.getJSONArray("subscriptionsSetting");
            AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
            // Device permissions come from the active page's context and are added first, in the
            // map's iteration order.
            Map<String, Boolean> permissinsMap = authenticationProxy.getAllPermissions(RVProxy.get(RVAccountService.class).getUserId(app), app.getAppId(), app.getData(AppModel.class), app, app.getActivePage());
            for (String permission : permissinsMap.keySet()) {
                AuthStatusEntity entity = new AuthStatusEntity();
                entity.setType(AuthStatusEntity.AuthType.Device);
                entity.setRequired(permissinsMap.get(permission));
                entity.setKey(permission);
                entity.setLabel(getScopeDisplayName(permission, app.getData(AppModel.class), app.getData(DynamicPluginInfo.class)));
                authStatusList.add(entity);
            }
            if (authsetting != null) {
                for (String permission : authsetting.keySet()) {
                    // A scope already listed as a device permission is skipped, so each key
                    // appears once and the device entry wins.
                    if (permissinsMap.containsKey(permission)) {
                        continue;
                    }
                    AuthStatusEntity entity = new AuthStatusEntity();
                    entity.setType(AuthStatusEntity.AuthType.UserInfo);
                    // fastjson's getBooleanValue gives false for a missing or null value.
                    entity.setRequired(authsetting.getBooleanValue(permission));
                    entity.setKey(permission);
                    entity.setLabel(getScopeDisplayName(permission, app.getData(AppModel.class), app.getData(DynamicPluginInfo.class)));
                    authStatusList.add(entity);
                }
            }
            if (subscribeInfoList != null) {
                for (int i = 0, n = subscribeInfoList.size(); i < n; i++) {
                    // Each array element is turned back into a JSON string and parsed into the
                    // domain model.
                    SubscribeDomainItemModel subscribeDomainItemModel = JSONObject.parseObject(subscribeInfoList.getString(i), SubscribeDomainItemModel.class);
                    AuthStatusEntity entity = new AuthStatusEntity();
                    entity.setLabel(subscribeDomainItemModel.getDomainName());
                    entity.setType(AuthStatusEntity.AuthType.Subscribe);
                    entity.setKey(subscribeDomainItemModel.getDomainKey());
                    // Only a status equal to "accept", ignoring case, marks the entry required.
                    // Any other value, including null, counts as rejected. The same rule applies
                    // to the children.
                    entity.setRequired("accept".equalsIgnoreCase(subscribeDomainItemModel.getStatus()));
                    entity.setDescription(subscribeDomainItemModel.getTipLabel());
                    // Children are attached only when resource items exist, and an empty item list
                    // produces an empty children list.
                    if (subscribeDomainItemModel.getResourceItems() != null){
                        List<AuthStatusEntity> children = new ArrayList<>();
                        for (SubscribeResouceItemModel resourceItemModel : subscribeDomainItemModel.getResourceItems()) {
                            AuthStatusEntity authStatusEntity = new AuthStatusEntity();
                            authStatusEntity.setType(AuthStatusEntity.AuthType.Subscribe);
                            authStatusEntity.setLabel(resourceItemModel.getName());
                            authStatusEntity.setRequired("accept".equalsIgnoreCase(resourceItemModel.getStatus()));
                            authStatusEntity.setKey(resourceItemModel.getResourceKey());
                            children.add(authStatusEntity);
                        }
                        entity.setChildren(children);
                    }
                    authStatusList.add(entity);
                }
            }
        }
        return authStatusList;
    }


    /**
     * querry authorized state
     */
    @Deprecated
    public static List<StatusItemEntity> getStatusItems(AppModel appModel,  @Nullable DynamicPluginInfo pluginInfo) {
        // Same as getStatusItemsWithRemote with the remote query turned on.
        return getStatusItemsWithRemote(appModel, pluginInfo, true);
    }


    /**
     * query authroization status
     */
    @Deprecated
    public static List<StatusItemEntity> getStatusItemsWithRemote(AppModel appModel,  @Nullable DynamicPluginInfo pluginInfo, boolean needQueryRemote) {
        // Local permissions are read with no app or page context and flagged isLocalApi. Remote
        // and cached scope items from queryRemoteAuthStatus are appended after them. If
        // AuthenticationProxy is missing, only the remote part is returned.
        List<StatusItemEntity> statusItemEntityList = new ArrayList<>();
        AuthenticationProxy authenticationProxy = RVProxy.get(AuthenticationProxy.class);
        if (null != authenticationProxy) {
            Map<String, Boolean> permissinsMap = authenticationProxy.getAllPermissions(RVProxy.get(RVAccountService.class).getUserId(null), appModel.getAppId(), appModel, null, (Page) null);
            if (null != permissinsMap && permissinsMap.size() > 0) {
                for (String permission : permissinsMap.keySet()) {
                    StatusItemEntity entity = new StatusItemEntity();
                    entity.isLocalApi = true;
                    entity.appId = appModel.getAppId();
                    entity.hasAccess = permissinsMap.get(permission);
                    entity.scopeName = permission;
                    entity.displayName = getScopeDisplayName(permission, appModel, pluginInfo);
                    statusItemEntityList.add(entity);
                }
            }
        }
        statusItemEntityList.addAll(queryRemoteAuthStatus(appModel, pluginInfo, needQueryRemote));
        return statusItemEntityList;
    }

    /**
     * The first name found wins, in this order: the app's nativeApiScopeConfig[scope].name, each
     * plugin declared in the app info, the dynamic plugin info, and finally scopeTitleResIds. Any
     * exception along the way jumps straight to the table fallback.
     */
    private static String getScopeDisplayName(String scope, AppModel appModel, DynamicPluginInfo pluginInfo) {
        try {
            String name = null;
            if (appModel != null && appModel.getPermissionModel() != null &&
                    appModel.getPermissionModel().getNativeApiScopeConfig() != null && appModel.getPermissionModel().getNativeApiScopeConfig().getJSONObject(scope) != null) {
                name = appModel.getPermissionModel().getNativeApiScopeConfig().getJSONObject(scope).getString("name");
            }
            if (name == null && appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
                for (PluginModel pluginModel : appModel.getAppInfoModel().getPlugins()) {
                    if (pluginModel != null && pluginModel.getPermission() != null) {
                        PermissionModel permissionModel = PermissionModel.generateFromJSON(pluginModel.getPermission());
                        if (permissionModel != null && permissionModel.getNativeApiScopeConfig() != null && permissionModel.getNativeApiScopeConfig().getJSONObject(scope) != null) {
                            name = permissionModel.getNativeApiScopeConfig().getJSONObject(scope).getString("name");
                            break;
                        }
                    }
                }
            }
            if (name == null && pluginInfo != null && pluginInfo.getPluginModels() != null) {
                for (PluginModel pluginModel : pluginInfo.getPluginModels()) {
                    if (pluginModel != null && pluginModel.getPermission() != null) {
                        PermissionModel permissionModel = PermissionModel.generateFromJSON(pluginModel.getPermission());
                        if (permissionModel != null && permissionModel.getNativeApiScopeConfig() != null && permissionModel.getNativeApiScopeConfig().getJSONObject(scope) != null) {
                            name = permissionModel.getNativeApiScopeConfig().getJSONObject(scope).getString("name");
                            break;
                        }
                    }
                }
            }
            if (name != null) {
                return name;
            } else {
                return InternationalUtil.getString(scopeTitleResIds.get(scope));
            }
        } catch (Exception e) {
            return InternationalUtil.getString(scopeTitleResIds.get(scope));
        }
    }

    /**
     * Combines the current account's user id with the app id and key. Example: user "u1", app
     * "a1", key "k" gives "u1_appid_a1_key_k".
     */
    public static String buildStorageKey(String appId, String key) {
        String userId = RVProxy.get(RVAccountService.class).getUserId(null);
        return userId + "_appid_" + appId + "_key_" + key;
    }

    @Deprecated
    public static List<StatusItemEntity> queryRemoteAuthStatus(AppModel appModel, @Nullable DynamicPluginInfo pluginInfo, boolean needQueryRemote) {
        List<StatusItemEntity> statusItemEntityList = new ArrayList<>();
        final Set<String> scopesInApp = new HashSet<>();
        TBAccessToken accessToken = null;
        if (needQueryRemote) {
            String tokenStr = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), buildStorageKey(appModel.getAppId(), appModel.getAppInfoModel().getAppKey() + "token"));
            if (!TextUtils.isEmpty(tokenStr)) {
                accessToken = new TBAccessToken(tokenStr);
            }
        }
        if (accessToken != null && !accessToken.isFailure()) {
            // The token is copied to a final local because the anonymous RequestParams subclass
            // needs it inside toMap.
            final TBAccessToken finalToken = accessToken;
            RequestParams requestParams = new RequestParams(appModel.getAppId(), null) {
                @Override
                public Map<String, Object> toMap() {
                    Map<String, Object> params = new HashMap<>();
                    JSONArray jsonArray = new JSONArray();
                    // The request lists only the native API scopes that have a cached state under
                    // permission + "scope". Scopes never written by a submit are left out.
                    Set<String> originalScopes = new HashSet<>(SupportUiUtils.collectNativeApiScopes(appModel, pluginInfo));
                    for (String permission : originalScopes) {
                        String authorizeStatus = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), AuthStatusFetcher.buildStorageKey(appModel.getAppId(), permission + "scope"));
                        if (!TextUtils.isEmpty(authorizeStatus)) {
                            jsonArray.add(permission);
                        }
                    }
                    params.put("scopes", jsonArray.toJSONString());
                    params.put("accessToken", finalToken.accessToken);
                    return params;
                }
            };
            requestParams.api = "mtop.taobao.miniapp.auth.check";
            requestParams.version = "1.0";
            INetworkProxy networkProxy = RVProxy.get(INetworkProxy.class);
            ResponseDO responseDO = networkProxy.execute(requestParams);
            if (!responseDO.success) {
                // Both forms of the expired-token error clear the cached token, matching the
                // handling in AuthSettingsSubmitter.
                if (TextUtils.equals(responseDO.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")){
                    RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(), buildStorageKey(appModel.getAppId(), appModel.getAppInfoModel().getAppKey() + "token"));
                }
                try {
                    if (null != responseDO.data && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", JSONObject.parseObject(new String(responseDO.data)).getString("ret"))){
                        RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(), buildStorageKey(appModel.getAppId(), appModel.getAppInfoModel().getAppKey() + "token"));
                    }
                } catch (Exception e) {
                    RVLogger.e("StatusGetter", "auth check onFailure parseObject error", e);
                }
            } else {
                try {
                    if (null != responseDO.data && responseDO.data.length > 0) {
                        String json = new String(responseDO.data, Charset.forName("UTF-8"));
                        if (!TextUtils.isEmpty(json)) {
                            // The expected success body is
                            // {"data":{"authStatus":{scope:boolean}}}. Each scope in it becomes a
                            // remote item and is recorded in scopesInApp.
                            com.alibaba.fastjson.JSONObject result = JSON.parseObject(json).getJSONObject("data");
                            if (result != null && !result.isEmpty()) {
                                com.alibaba.fastjson.JSONObject body = result.getJSONObject("authStatus");
                                if (body != null && !body.isEmpty()) {
                                    for (String scope : body.keySet()) {
                                        StatusItemEntity entity = new StatusItemEntity();
                                        entity.scopeName = scope;
                                        entity.displayName = getScopeDisplayName(scope, appModel, pluginInfo);
                                        entity.hasAccess = body.getBoolean(scope);
                                        entity.isLocalApi = false;
                                        statusItemEntityList.add(entity);
                                        scopesInApp.add(scope);
                                    }
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    RVLogger.e("StatusGetter", "requestRecentlyApp onSuccess parseObject error", e);
                }
            }
        }
        // Any native scope that has a cached state but was not returned remotely is still listed,
        // with access false. Example: scopes {scope.camera, scope.album}, remote returned only
        // camera, and album has a cached "true": album is added with hasAccess false.
        Set<String> originalScopes = new HashSet<>(SupportUiUtils.collectNativeApiScopes(appModel, pluginInfo));
        for (String permission : originalScopes) {
            if (!scopesInApp.contains(permission)) {
                String authorizeStatus = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), buildStorageKey(appModel.getAppId(), permission + "scope"));
                if (!TextUtils.isEmpty(authorizeStatus)) {
                    StatusItemEntity entity = new StatusItemEntity();
                    entity.scopeName = permission;
                    entity.displayName = getScopeDisplayName(permission, appModel, pluginInfo);
                    entity.hasAccess = false;
                    entity.isLocalApi = false;
                    statusItemEntityList.add(entity);
                }
            }
        }
        return statusItemEntityList;
    }
}
