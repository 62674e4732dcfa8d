/*
 * Sends mobile-gateway RPC calls through the registered RVRpcProxy and picks a gateway app key by
 * URL. callRpc is a JSON-only shortcut over callRpcRequest. callRpcRequest fills an RVRpcConfig
 * from its arguments and sends it, using the page as context, or the app when there is no page.
 * getAppKey matches a gateway URL against regex keys from the "h5_rpcAppKeyConfig_android" config
 * and returns the value mapped to the first match.
 */
package com.alibaba.ariver.jsapi.rpc;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.rpc.RVRpcConfig;
import com.alibaba.ariver.kernel.common.rpc.RVRpcProxy;
import com.alibaba.ariver.kernel.common.rpc.RVRpcResponse;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.PatternUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RpcCallHelper {
    public static final String TAG = "RVRpcCallHelper";

    /**
     * Fallback JSON object for getAppKey, used when the config service returns an empty string;
     * each key is a URL regex and each value is the app key for gateways matching it.
     */
    private static final String DEFAULT_APP_KEY_CONFIG = "{\"http(s?):\\\\/\\\\/bkmobilegw(.*)\\\\/mgw\\\\.htm\":\"YOUR_BK_APP_KEY\"}";

    /**
     * Passes fixed type "json", getMethod false and maxRetry -1 to callRpcRequest, then returns
     * just getResponse() of the result instead of the RVRpcResponse wrapper.
     */
    public static Object callRpc(boolean shouldCheckOpenRpcRequestUrl, String operationType, String requestData,
                                 String microAppGwUrl, boolean gzip, JSONObject requestHeaders,
                                 String appKey, boolean allowRetry, App app, Page page,
                                 int timeout, String region) {
        RVRpcResponse rpcResponse = callRpcRequest(shouldCheckOpenRpcRequestUrl, operationType, requestData, microAppGwUrl, gzip,
                requestHeaders, appKey, allowRetry, app, page, timeout, "json", false, -1, region);
        return rpcResponse.getResponse();
    }

    public static RVRpcResponse callRpcRequest(boolean shouldCheckOpenRpcRequestUrl, String operationType, Object requestData,
                                      String microAppGwUrl, boolean gzip, JSONObject requestHeaders,
                                      String appKey, boolean allowRetry, App app, Page page,
                                      int timeout, String type, boolean getMethod, int maxRetry, String region) {

        RVLogger.d(TAG, "rpcCall, type " + type);
        boolean isPbType = isPbType(type);

        // A null or empty gateway URL falls back to the fixed default gateway.
        String rpcUrl = (!TextUtils.isEmpty(microAppGwUrl) ? microAppGwUrl : "https://mobilegw.alipay.com/mgw.htm");
        RVLogger.debug(TAG, "set rpc url " + rpcUrl);
        // Writes the page URI into the caller's own header object, only when the flag is set and
        // both headers and page exist; it has to happen before toHeaderMap runs below, or the
        // header would not reach the config.
        if (shouldCheckOpenRpcRequestUrl && requestHeaders != null && page != null) {
            requestHeaders.put("OPEN_RPC_REQUEST_URL", page.getPageURI());
        }
        RVRpcConfig rpcConfig = new RVRpcConfig.Builder()
                .gwUrl(rpcUrl)
                .compress(gzip)
                .getMethod(getMethod)
                .allowRetry(allowRetry)
                .timeout(timeout * 1000L)
                .appKey(appKey)
                .region(region)
                .requestHeader(toHeaderMap(requestHeaders)).build();
        RVRpcProxy rpcProxy = RVProxy.get(RVRpcProxy.class);

        // The page is preferred as the RPC context node, and the app is used only when page is
        // null.
        RVRpcResponse rpcResponse = rpcProxy.sendSimpleRpc(
                page == null ? app : page, isPbType, operationType, rpcConfig, requestData, null);
        return rpcResponse;
    }

    /**
     * Copies JSON headers into a plain String map; null or empty input gives an empty map, never
     * null. Each value must already be a String, or the cast throws ClassCastException.
     */
    private static Map<String, String> toHeaderMap(JSONObject reqHeaders) {
        Map<String, String> headerMap = new HashMap<>();
        if (reqHeaders != null && !reqHeaders.isEmpty()) {
            Set<Map.Entry<String, Object>> entrySet = (Set) reqHeaders.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                headerMap.put(entry.getKey(), (String) entry.getValue());
            }
        }

        return headerMap;
    }

    public static boolean isPbType(String type) {
        return "pb".equals(type);
    }

    /**
     * An empty URL, an unparsable config or no matching regex all return "". Otherwise the first
     * regex key, in the JSON object's iteration order, that matches rpcUrl decides the key.
     */
    public static String getAppKey(String rpcUrl) {

        if (!TextUtils.isEmpty(rpcUrl)) {
            String defaultAppKey = "{\"http(s?):\\\\/\\\\/gateway\\\\.partner\\\\.example\\\\/mgw\\\\.htm\": \"YOUR_PARTNER_APP_KEY\",\"http(s?):\\\\/\\\\/bkmobilegw(.*)\\\\/mgw\\\\.htm\": \"YOUR_BK_APP_KEY\"}";
            String key = RVProxy.get(RVConfigService.class).getConfig("h5_rpcAppKeyConfig_android", defaultAppKey);
            // An empty config string is replaced by DEFAULT_APP_KEY_CONFIG, so parsing always has
            // JSON text to work on.
            if (TextUtils.isEmpty(key)) {
                key = DEFAULT_APP_KEY_CONFIG;
            }
            JSONObject defaultAppKeyConfigJson = JSONUtils.parseObject(key);

            if (defaultAppKeyConfigJson != null) {
                Set<String> config = defaultAppKeyConfigJson.keySet();
                for (String regex : config) {
                    if (PatternUtils.matchRegex(regex, rpcUrl)) {
                        RVLogger.d(TAG, "getAppKey match key " + regex);
                        return defaultAppKeyConfigJson.getString(regex);
                    }

                }
            }

        }
        return "";
    }
}
