/*
 * Builds the settings result for the current app by merging locally known permissions from
 * AuthenticationProxy with scope and subscription states returned by a server auth-check request.
 * getSetting first reads subscribeSettingSwitch and returns null when it is "false" or when the
 * app is no longer reachable. queryAuthSettings collects the native API scopes that have a stored
 * value and sends them along with any stored access token. It marks each scope the server reports
 * true as granted and every other collected scope as false. It clears the stored token when the
 * response says the token expired. Server results replace local permissions that share a key.
 */
package com.alibaba.triver.extensions;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.extension.PermissionSettingPoint;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.extension.auth.TokenKeys;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.SendMtopRequestClient;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.support.ui.SupportUiUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionSettingPointImpl implements NodeAware<App>, PermissionSettingPoint {

    /**
     * Weak reference to the owning App, assigned through setNode; getSetting reads it on each call
     * and returns null once it is cleared.
     */
    private WeakReference<App> appRef;

    @Override
    public JSONObject getSetting(String API) {
        String subscribeSettingSwitch = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "subscribeSettingSwitch", "true");
        // Only the exact string "false" disables the query. A missing key uses the default "true",
        // and any other value, such as "FALSE", keeps it enabled.
        boolean disable = "false".equals(subscribeSettingSwitch);
        return getSetting(API, disable);
    }

    /**
     * 获取H5自定义权限项和用户订阅消息设置
     */
    public JSONObject getSetting(String API, boolean disable) {
        if (disable) {
            return null;
        }
        App app = (appRef != null) ? appRef.get() : null;
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            Map<String, Object> authMap = (Map) RVProxy.get(AuthenticationProxy.class).getAllPermissions(
                    RVProxy.get(RVAccountService.class).getUserId(app),
                    app.getAppId(), appModel, app,
                    app.getActivePage());
            //定义返回结果,authSetting为集合
            JSONObject result = new JSONObject();
            JSONObject authSetting = new JSONObject();
            // Local permissions are put first so that keys returned by queryAuthSettings replace
            // them in the following putAll.
            authSetting.putAll(authMap);
            // A failure in the server query is logged as a warning. The result then holds only
            // local permissions and no subscriptionsSetting entry, so the caller still gets a
            // result.
            try {
                JSONObject checkSettingResult = queryAuthSettings(app, API);
                authSetting.putAll(checkSettingResult.getJSONObject("authSetting"));
                result.put("subscriptionsSetting", checkSettingResult.getJSONArray("subscriptionsSetting"));
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            result.put("authSetting", authSetting);
            return result;
        }
        return null;
    }

    /**
     * 查询是否有 auth + 订阅消息权限, 返回有 auth 权限的列表
     */
    private JSONObject queryAuthSettings(App app, String API) {
        AppModel appModel = app.getData(AppModel.class);
        DynamicPluginInfo pluginInfo = app.getData(DynamicPluginInfo.class);
        JSONObject result = new JSONObject();
        JSONObject authSetting = new JSONObject();
        JSONArray subscriptionsSetting = null;
        SendMtopRequestClient.CommonParam param = new SendMtopRequestClient.CommonParam();
        JSONArray scopeNames = new JSONArray();
        Set<String> apiScopes = SupportUiUtils.collectNativeApiScopes(appModel, pluginInfo);
        // A scope is sent only when a value is stored under the key TokenKeys builds from the app
        // and the scope name followed by "scope"; for example, scope "userInfo" uses
        // "userInfoscope".
        for (String scope : apiScopes) {
            String scopeValue = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), TokenKeys.buildStorageKey(app, scope+ "scope"));
            if (!TextUtils.isEmpty(scopeValue)) {
                scopeNames.add(scope);
            }
        }
        param.addData("scopes", scopeNames.toJSONString());
        TBAccessToken accessToken = null;
        // The token is stored under a key built from the app key followed by "token"; the same key
        // is removed below when the server reports that the token expired.
        String token = RVProxy.get(KVStorageProxy.class).getString(appModel.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
        if (!TextUtils.isEmpty(token)) {
            accessToken = new TBAccessToken(token);
        }
        // Without a stored token, the request carries no accessToken field.
        if (accessToken != null) {
            param.addData("accessToken", accessToken.accessToken);
        }
        param.addData("withSubscriptions", "true");
        param.api = "mtop.taobao.miniapp.auth.check";
        param.v = "1.0";
        param.needLogin = true;
        // The call returns the response directly, so getSetting waits on it; the API argument is
        // passed through to the client.
        SendMtopRequestClient.CommonResponse checkResponse = new SendMtopRequestClient().executeSync(app, API, param);
        if (checkResponse.success && checkResponse.data != null) {
            JSONObject dataJson = JSONObject.parseObject(checkResponse.data);
            if (dataJson != null && !dataJson.isEmpty()) {
                JSONObject authStatus = dataJson.getJSONObject("authStatus");
                if (authStatus != null && !authStatus.isEmpty()) {
                    Set<String> names = authStatus.keySet();
                    for (String name : names) {
                        // Only scopes reported true are recorded here; the rest are filled in as
                        // false by the loop below.
                        if (authStatus.getBoolean(name)) {
                            authSetting.put(name, true);
                        }
                    }
                }
                // domainItems becomes subscriptionsSetting; it stays null if the response lacks it
                // or the request failed.
                subscriptionsSetting = dataJson.getJSONArray("domainItems");
            }
        } else {
            // Two expiry signals are checked: this error code, and the ret field of the response
            // body below. Either one deletes the stored token, so the next query is sent without
            // it.
            if (TextUtils.equals(checkResponse.errorCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
                // remove from storage.
                RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
            }

            if (checkResponse.data != null) {
                JSONObject resJson = JSONObject.parseObject(checkResponse.data);
                String errMsg = resJson.getString("ret");
                if (TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", errMsg)) {
                    // remove from storage.
                    RVProxy.get(KVStorageProxy.class).remove(appModel.getAppId(), TokenKeys.buildStorageKey(app, appModel.getAppInfoModel().getAppKey() + "token"));
                }
            }
        }

        // Every collected scope the server did not grant is set to false: scopes [a, b] with
        // authStatus {a: true} give {a: true, b: false}. On a failed request, all collected scopes
        // become false.
        for (int i = 0, length = scopeNames.size(); i < length; i++) {
            if (!authSetting.containsKey(scopeNames.getString(i))) {
                authSetting.put(scopeNames.getString(i), false);
            }
        }
        result.put("authSetting", authSetting);
        // subscriptionsSetting may be null here, and getSetting then puts null under that key.
        result.put("subscriptionsSetting", subscriptionsSetting);
        return result;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> node) {
        appRef = node;
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }
}
