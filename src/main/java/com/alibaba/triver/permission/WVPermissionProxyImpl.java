/*
 * Decides which JSAPI calls from a mini app's embedded web view are blocked: true intercepts the
 * call and false lets it through. Apps named in the wvAppWhiteList config are never intercepted.
 * For other apps, the method name is checked against the wvApiList config, or against a built-in
 * list of sixteen names when that config is empty. Ten worker, component and debugging APIs are
 * added when isPermissionDowngraded finds the webviewPermissionDowngrade switch on. Both config
 * values are read as JSON arrays from the triver_common_config group on every call.
 */
package com.alibaba.triver.permission;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.permission.api.proxy.EmbedWebViewJsApiPermissionProxy;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.Map;

/**
 * 小程序的默认 webview 白名单
 * 1. triver 配置中心
 * 2. 如果triver配置中心的没有配置则使用默认的
 */
public class WVPermissionProxyImpl implements EmbedWebViewJsApiPermissionProxy {
    @Override
    public boolean shouldInterceptJSApiCall(String method, Page fromPage, String appId, String host, JSONObject params) {
        // When this config is missing or empty the app check is skipped; otherwise the appId must
        // equal an element of the parsed JSON array.
        String whiteAppsString = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "wvAppWhiteList", "");
        if (!TextUtils.isEmpty(whiteAppsString) && JSONArray.parseArray(whiteAppsString).contains(appId)) {
            return false;
        }
        JSONArray jsApis = null;
        String jsApisString = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "wvApiList", "");
        if (TextUtils.isEmpty(jsApisString)) {
            jsApis = new JSONArray();
            jsApis.add("pushWindow");
            jsApis.add("popWindow");
            jsApis.add("switchTab");
            jsApis.add("popTo");
            jsApis.add("imageViewer");
            jsApis.add("alert");
            jsApis.add("showLoading");
            jsApis.add("hideLoading");
            jsApis.add("setTinyLocalStorage");
            jsApis.add("getTinyLocalStorage");
            jsApis.add("removeTinyLocalStorage");
            jsApis.add("clearTinyLocalStorage");
            jsApis.add("getTinyLocalStorageInfo");
            jsApis.add("getNetworkType");
            jsApis.add("postWebViewMessage");
            jsApis.add("onToWebViewMessage");
        } else {
            // A configured list replaces the built-in list completely rather than adding to it.
            jsApis = JSONArray.parseArray(jsApisString);
        }
        //如果app 需要降级到WebView组件 则将workerAPI 放开给weview
        if (isPermissionDowngraded()) {
            jsApis.add("postMessage");
            jsApis.add("registerWorker");
            //NBComponent API
            jsApis.add("NBComponent.render");
            jsApis.add("NBComponent.remove");
            jsApis.add("NBComponent.sendMessage");
            jsApis.add("NBComponent.setData");
            jsApis.add("internalAPI");
            jsApis.add("sendMtop");
            //真机调试相关
            jsApis.add("sendRemoteDebugMessage");
            jsApis.add("sendSocketMessage");
        }
        if (null != jsApis && jsApis.size() > 0) {
            int len = jsApis.size();
            // Comparison ignores case, so a call named ALERT matches the built-in alert entry and
            // is let through. A name found nowhere falls through to the final true and is
            // intercepted.
            for (int i = 0; i < len; i++) {
                if (jsApis.getString(i).equalsIgnoreCase(method)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 查看是否触发降级
     */
    private boolean isPermissionDowngraded() {
        // Only the exact string true turns the downgrade on; a missing proxy, an empty group or
        // any other value leaves it off.
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        if (configProxy == null) {
            return false;
        }
        Map<String, String> triverConfig = configProxy.getConfigsByGroup("triver_common_config");

        if (triverConfig == null || triverConfig.isEmpty()) {
            return false;
        }

        String value = triverConfig.get("webviewPermissionDowngrade");
        return "true".equals(value);
    }
}
