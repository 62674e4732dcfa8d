/*
 * Turns a stored token string into a token and an expiry, then judges whether the token is still
 * usable.
 */
package com.alibaba.ariver.jsapi.security;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * An open-platform access token as stored for an app: the JSON the token API answered (the token
 * under "accessToken", at the top level or in "data", with its absolute expiry in milliseconds
 * under "expireTime"), or the bare token string.
 */
public class TBAccessToken {
    public String accessToken;
    public long expireTime;

    public TBAccessToken(String stored) {
        // Empty input leaves accessToken null, which isFailure treats as a failure.
        if (TextUtils.isEmpty(stored)) {
            return;
        }
        JSONObject json = null;
        try {
            json = JSON.parseObject(stored);
        } catch (Exception e) {
            // not JSON: the bare token
        }
        // Text that fails to parse as a JSON object is kept whole as the token.
        if (json == null) {
            accessToken = stored;
            return;
        }
        // "data" is unwrapped only when the top level has no accessToken key, so a top-level token
        // wins over a nested one.
        if (json.getJSONObject("data") != null && !json.containsKey("accessToken")) {
            json = json.getJSONObject("data");
        }
        accessToken = json.getString("accessToken");
        // A missing expireTime reads as 0, which means no expiry.
        expireTime = json.getLongValue("expireTime");
    }

    /** True when there is no token or it has expired. */
    public boolean isFailure() {
        // Example: an expireTime of 0 never expires, while any value below the current millisecond
        // clock has expired.
        return TextUtils.isEmpty(accessToken) || (expireTime > 0 && expireTime < System.currentTimeMillis());
    }
}
