/*
 * Defines a factory that prepares an app from a token, app id, path and client info, returning
 * success, message and payload.
 */
package com.taobao.windmill.bridge;

import android.content.Context;

import java.util.Map;

public interface BridgeFactory {

    class Result {
        public boolean success;
        public String message;
        public Map<String, Object> payload;
    }

    Result prepareApp(Context context, String token, String appId, String appPath, String clientType, String clientVersion);
}
