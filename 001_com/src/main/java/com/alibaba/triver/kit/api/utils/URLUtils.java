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
        String decodeURL = url;
        if (enableDecode) {
            try {
                // Decoding runs on the whole URL before the split, so an encoded "&" or "=" inside
                // a value becomes a separator.
                decodeURL = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
        try {
            // Only the part between the first and second "?" is parsed, and any "#fragment" stays
            // in the last value.
            String[] array = decodeURL.split("\\?");
            if (array.length < 2) {
                return params;
            }
            String[] kvs = array[1].split("&");
            for (String kv : kvs) {
                // Pairs without "=" or with an empty value are dropped; for "a=b=c" only "b" is
                // kept. Later duplicates overwrite earlier ones.
                String[] kvA = kv.split("=");
                if (kvA.length >= 2) {
                    params.put(kvA[0], kvA[1]);
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "parse URL param error " + e.getMessage());
        }
        return params;

    }

    public static Map<String, String> getUrlParams(String url) {
        return getUrlParams(url, false);
    }
}
