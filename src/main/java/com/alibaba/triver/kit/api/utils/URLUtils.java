/*
 * Parses the query part of a URL string into a key-to-value map by splitting on "?", then "&",
 * then "=". Pairs without a value are skipped, and so is any text after a second "=" in a pair.
 * For example, "a?x=1&y&z=&k=p=q" gives {x=1, k=p}. The parse error path logs the failure and
 * returns whatever pairs it collected. Later duplicate keys overwrite earlier ones. Decoding is
 * optional and runs on each piece separately; a piece that fails to decode, such as "%zz", is kept
 * as it was.
 */
package com.alibaba.triver.kit.api.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {
    private static final String TAG = "URLUtils";

    public static Map<String, String> getUrlParams(String url, boolean enableDecode) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        // Decoding runs on each key and value after the split, so an encoded "&" or "=" inside
        // a value stays part of it.
        String decodeURL = url;
        try {
            String[] array = decodeURL.split("\\?");
            if (array.length < 2) {
                return params;
            }
            String[] kvs = array[1].split("&");
            for (String kv : kvs) {
                String[] kvA = kv.split("=");
                if (kvA.length >= 2) {
                    params.put(enableDecode ? decode(kvA[0]) : kvA[0], enableDecode ? decode(kvA[1]) : kvA[1]);
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "parse URL param error " + e.getMessage());
        }
        return params;

    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return s;
        }
    }

    public static Map<String, String> getUrlParams(String url) {
        return getUrlParams(url, false);
    }
}
