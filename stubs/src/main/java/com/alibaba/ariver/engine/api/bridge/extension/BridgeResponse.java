package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

// Stand-in for the mini-app kernel's BridgeResponse: the JSON answer of a JSAPI call; errors carry
// "error" (code) and "errorMessage".
public class BridgeResponse {
    public static final BridgeResponse SUCCESS = new BridgeResponse(success());
    public static final Error UNKNOWN_ERROR = new Error(1, "unknown error");
    public static final Error INVALID_PARAM = new Error(2, "invalid parameter");
    public static final Error NOT_FOUND = new Error(3, "not found");
    public static final Error FORBIDDEN_ERROR = new Error(4, "forbidden");

    private final JSONObject mData;

    public BridgeResponse(JSONObject data) {
        mData = data != null ? data : new JSONObject();
    }

    public BridgeResponse(Map<String, Object> data) {
        this(data == null ? null : data instanceof JSONObject ? (JSONObject) data : new JSONObject(data));
    }

    private static JSONObject success() {
        JSONObject data = new JSONObject();
        data.put("success", true);
        return data;
    }

    public static BridgeResponse newValue(String name, Object value) {
        return new NamedValue(name, value);
    }

    public static Error newError(int code, String message) {
        return new Error(code, message);
    }

    public JSONObject get() {
        return mData;
    }

    @Override
    public String toString() {
        return mData.toJSONString();
    }

    public static class Error extends BridgeResponse {
        public static final Error UNKNOWN = new Error(1, "unknown error");

        public Error(int code, String message) {
            super(error(code, message));
        }

        private static JSONObject error(int code, String message) {
            JSONObject data = new JSONObject();
            data.put("error", code);
            data.put("errorMessage", message);
            return data;
        }

        public int getErrorCode() {
            return get().getIntValue("error");
        }

        public String getErrorMessage() {
            return get().getString("errorMessage");
        }
    }

    public static class NamedValue extends BridgeResponse {
        public NamedValue(String name, Object value) {
            super(value(name, value));
        }

        private static JSONObject value(String name, Object value) {
            JSONObject data = new JSONObject();
            data.put(name, value);
            return data;
        }
    }
}
