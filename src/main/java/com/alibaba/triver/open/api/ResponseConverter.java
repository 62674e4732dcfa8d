/*
 * Builds the bridge's response map from a status, a body stream, headers and the requested data
 * type. The body is read fully and the stream closed, then kept as Base64, raw bytes, parsed JSON
 * or UTF-8 text. A read or parse failure keeps status and headers but sets ok to false and adds
 * statusText. toFormString is a separate helper for URL-encoded bodies.
 */
package com.alibaba.triver.open.api;

import android.util.Base64;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns an HTTP response into the result map the network bridge answers with: "ok" (a 2xx
 * status), "status", "headers" and "data" read as the requested data type.
 */
public class ResponseConverter {

    private static final String TAG = "ResponseConverter";

    public static Map<String, Object> convert(int statusCode, InputStream stream, Map<String, String> headers, NetworkOptions.Type dataType) {
        Map<String, Object> result = new HashMap<>();
        // ok is true only for 200 to 299, so 304 or 404 give false while status keeps the code.
        result.put("ok", statusCode >= 200 && statusCode < 300);
        result.put("status", statusCode);
        // Headers are copied into a JSONObject, and null headers give an empty object, so the map
        // always has a headers entry.
        result.put("headers", headers != null ? new JSONObject(new HashMap<String, Object>(headers)) : new JSONObject());
        try {
            byte[] bytes = readAll(stream);
            // JSON.parse errors land in the catch too, so a malformed JSON body leaves data unset.
            result.put("data", convertData(bytes, dataType));
        } catch (Exception e) {
            RVLogger.e(TAG, "read response error", e);
            result.put("ok", false);
            result.put("statusText", e.getMessage());
        }
        return result;
    }

    /**
     * "a=1&b=x%20y" from {"a":1,"b":"x y"}; keys and values are URL-encoded as UTF-8.
     */
    public static String toFormString(JSONObject params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The separator goes before every pair but the first.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    private static Object convertData(byte[] bytes, NetworkOptions.Type dataType) {
        // A null stream gives null bytes here and so a null data entry.
        if (bytes == null) {
            return null;
        }
        if (dataType == NetworkOptions.Type.base64) {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        if (dataType == NetworkOptions.Type.arraybuffer) {
            return bytes;
        }
        // Text and any other type are decoded as UTF-8, whatever charset the headers name.
        String text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        if (dataType == NetworkOptions.Type.json) {
            return JSON.parse(text);
        }
        return text;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }
}
