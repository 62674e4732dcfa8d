/*
 * Calls SystemInfoBridgeExtension.getSystemInfo directly with a hand-made BridgeCallback that
 * captures the JSON answer instead of sending it to a page. The public methods either serialize
 * that answer or copy chosen keys out of it under new names. The answer is read right after the
 * call, so the result depends on the extension answering synchronously.
 */
package com.alibaba.triver.kit.api.systemInfo;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.commonability.device.jsapi.system.SystemInfoBridgeExtension;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

/**
 * The system info that getSystemInfo answers, for callers that need it outside a JSAPI call: a
 * render injecting it into a page, or a preloading worker with no app yet.
 */
public class SystemInfoUtil {
    private static final String TAG = "SystemInfoUtil";

    /** getSystemInfo's answer as JSON text, or null when it cannot be read. */
    public static String getSystemInfoInner(Page page) {
        JSONObject info = getSystemInfo(page);
        return info != null ? info.toJSONString() : null;
    }

    /** The client part of the system info: platform, device, system and client version, language. */
    public static JSONObject getClientInfo(Page page) {
        JSONObject info = getSystemInfo(page);
        if (info == null) {
            return null;
        }
        JSONObject clientInfo = new JSONObject();
        clientInfo.put("platform", info.get("platform"));
        clientInfo.put("model", info.get("model"));
        clientInfo.put("brand", info.get("brand"));
        // Keys are renamed: system becomes systemVersion, version becomes clientVersion and app
        // becomes appName; a key missing from the answer is stored as null.
        clientInfo.put("systemVersion", info.get("system"));
        clientInfo.put("clientVersion", info.get("version"));
        clientInfo.put("appName", info.get("app"));
        clientInfo.put("language", info.get("language"));
        return clientInfo;
    }

    private static JSONObject getSystemInfo(Page page) {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can read.
        final JSONObject[] result = new JSONObject[1];
        // A null page means a null App is passed, for callers that have no app yet.
        App app = page != null ? page.getApp() : null;
        try {
            // result is read as soon as this call returns, so only an answer delivered during the
            // call is seen.
            new SystemInfoBridgeExtension().getSystemInfo(null, app, new BridgeCallback() {
                @Override
                public void sendJSONResponse(JSONObject data) {
                    result[0] = data;
                }

                @Override
                public void sendJSONResponse(JSONObject data, boolean keep) {
                    result[0] = data;
                }

                // An answer sent as a BridgeResponse leaves the result null.
                @Override
                public void sendBridgeResponse(BridgeResponse response) {
                }
            }, false);
        } catch (Throwable t) {
            // Anything the extension throws is logged and leads to a null result.
            RVLogger.e(TAG, "getSystemInfo error", t);
        }
        return result[0];
    }
}
