/*
 * Helper routines for plugin resources, mini config access and URL query rewriting.
 * loadPluginPackages reads a plugin's tar package into a shared in-memory map keyed by plugin id,
 * and readPluginResource later returns a file from that map as UTF-8 text. getMiniConf reads the
 * mini config JSON from AlibcConfigService, and isAppKeyAllowed checks the current app key against
 * a list kept in that config. appendQueryParams merges extra key=value pairs into a URI; when the
 * URI carries a nested "page" or "query" parameter, the pairs go into that nested value instead of
 * the top level.
 */
package com.alibaba.alibctriver.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlibcTriverHelper {

    private static final String TAG = AlibcTriverHelper.class.getSimpleName();
    /**
     * Static and concurrent, because a worker listener fills it and readers may run on other
     * threads. An entry is replaced whenever the same plugin id is loaded again.
     */
    private static Map<String, Map<String, Resource>> pluginResources = new ConcurrentHashMap<>();

    /**
     * Returns silently on an empty path, on a path that cannot be listed, or when no file name
     * ends with "tar". In those cases any earlier cached entry for pluginId stays untouched.
     */
    public static void loadPluginPackages(String pluginId, String dir){
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        if (null == files) {
            return;
        }
        String packageName = null;
        for (File file : files) {
            String name = file.getName();
            // Only the first matching file is used. The order of listFiles is not specified, so
            // with several tar files the choice is not fixed.
            if (name.endsWith("tar")) {
                packageName = file.getAbsolutePath();
                break;
            }
        }
        if (null == packageName) {
            return;
        }

        ParseContext context = new ParseContext();
        context.packagePath = packageName;
        Map<String, Resource> resourceMap = new HashMap<>();
        try {
            // On an IOException the map keeps whatever entries were read before the failure.
            PackageParseUtils.fastReadTarIntoMemory(resourceMap, packageName, context);
        } catch (IOException e) {
            AlibcLogger.e(TAG, "parse plugin tar exception: " + e.getMessage());
        }
        // An empty result is not stored, so a failed or empty parse never replaces a good entry.
        if (resourceMap.size() > 0) {
            pluginResources.put(pluginId, resourceMap);
        }
    }

    /**
     * A string made only of digits is returned unchanged, null or empty gives "", and anything
     * else goes to AlibcSecurityGuard.
     */
    public static String normalizeItemId(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            return itemId.matches("^\\d+$") ? itemId : orangeHandler(itemId);
        } else {
            return "";
        }
    }

    private static String orangeHandler(String itemId) {
        Long realItemId = Long.valueOf(0L);
        try {
            realItemId = AlibcSecurityGuard.getInstance().analyseItemId(itemId);
        } catch (Exception e) {
            AlibcLogger.e(TAG, "入参itemId=" + itemId + ", 异常：" + e.getMessage());
        }

        // Falls back to the input when the security call throws, returns null or returns 0, so the
        // result is never "0" from that path.
        return realItemId != null && realItemId != 0L ? String.valueOf(realItemId) : itemId;
    }

    /**
     * Returns null when the plugin was never loaded, the resource id is absent, the bytes are
     * null, or reading fails.
     */
    public static String readPluginResource(String pluginId, String resourceId) {
        Map<String, Resource> resourceMap = pluginResources.get(pluginId);
        if (null == resourceMap) {
            return null;
        }
        Resource resource = resourceMap.get(resourceId);
        try {
            if (null == resource){
                return null;
            } else {
                byte[] bytes = resource.getBytes();
                if (null == bytes) {
                    return null;
                }
                String out = new String(bytes, Charset.forName("UTF-8"));
                return out;
            }
        } catch (Exception e) {
            AlibcLogger.e(TAG, e.getMessage());
            return null;
        }

    }

    /**
     * Any missing level (config or misc) or an exception gives null, so callers must check for
     * null.
     */
    public static JSONObject getMiniConf(){
        try {
            ConfigDO config = AlibcConfigService.getInstance().getConfig();
            if (null == config) {
                return null;
            }
            MiscDO misc = config.getMisc();
            if (null == misc) {
                return null;
            }
            return misc.getMiniConfJson();
        } catch (Exception e) {
            AlibcLogger.e(TAG, "data parse exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * With no mini config the result is false. When the config has no array under key, every app
     * key is allowed. Otherwise only a listed app key is allowed; for example, with ["k1","k2"]
     * the app key "k2" passes and "k3" does not.
     */
    public static boolean isAppKeyAllowed(String key) {
        String appKey = AlibcTradeCommon.getAppKey();
        boolean allow = false;
        JSONObject mconf = getMiniConf();
        if (null != mconf) {
            JSONArray appKeys = mconf.getJSONArray(key);
            if (null != appKeys) {
                for (int i = 0; i < appKeys.size(); i++) {
                    if (appKey.equals(appKeys.getString(i))) {
                        allow = true;
                        break;
                    }
                }
            } else  return true;
        }
        return allow;
    }

    /**
     * Returns uri unchanged for an empty newQuery or on any exception. New values win over
     * existing keys of the same name, and LinkedHashMap keeps each key at its first position.
     * Example: for page=pages%2Findex%3Fa%3D1 and newQuery "b=2", the page value becomes the
     * encoded form of "pages/index?b=2"; a=1 is dropped because the old page query is kept only
     * for plugin-private URLs.
     */
    public static Uri appendQueryParams(Uri uri, String newQuery){
        if (TextUtils.isEmpty(newQuery)) {
            return uri;
        }
        String[] newParams = newQuery.split("&");
        if (newParams == null) {
            return uri;
        }
        try {
            LinkedHashMap<String, String> newParamsMap = new LinkedHashMap();
            LinkedHashMap<String, String> pageMap = new LinkedHashMap();
            String[] originParams;
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                originParams = uri.getEncodedQuery().split("&");

                for (String item : originParams) {
                    String[] pair = item.split("=");
                    if (pair != null && pair.length > 1) {
                        // A pair with no "=", or with an empty value, is dropped. For a value that
                        // contains another "=", only the text up to that "=" is kept.
                        newParamsMap.put(pair[0], pair[1]);
                    }
                }
            }

            // "page" takes precedence: when both "page" and "query" exist, only page receives the
            // new pairs.
            if (newParamsMap.containsKey("page")) {
                String origin = newParamsMap.get("page");
                Uri priUri;
                String pageUrl = Uri.decode(origin);
                if (!TextUtils.isEmpty(pageUrl)) {
                    // Keeps the page URL up to and including "?". Without a "?" the whole page URL
                    // is kept and "?" is appended before the rebuilt query.
                    origin = pageUrl.indexOf("?") >= 0 ? pageUrl.substring(0, pageUrl.indexOf("?") + 1) : pageUrl + "?";
                    priUri = Uri.parse(pageUrl);
                    // Only a plugin-private page URL has its own query carried over. For any other
                    // page URL the rebuilt query holds just the new pairs.
                    if ("plugin-private".equals(priUri.getScheme())) {
                        String plUri = priUri.getQuery();
                        String priPageOriginQuery = Uri.decode(plUri);
                        if (!TextUtils.isEmpty(priPageOriginQuery)) {
                            String[] priOriginParams = priPageOriginQuery.split("&");
                            for (String param : priOriginParams) {
                                String[] pair = param.split("=");
                                if (pair != null && pair.length > 1) {
                                    pageMap.put(pair[0], pair[1]);
                                }
                            }
                        }
                    }

                    // New pairs are applied after the page's own pairs, so they override equal
                    // keys.
                    putKeyValuePairs(newParams, pageMap);
                    newParamsMap.put("page", buildEncodedQuery(origin, pageMap));
                }
            } else if (newParamsMap.containsKey("query")) {
                String origin = newParamsMap.get("query");
                String pageUrl = Uri.decode(origin);
                if (!TextUtils.isEmpty(pageUrl)) {
                    String[] priOriginParams = pageUrl.split("&");
                    for (String param : priOriginParams) {
                        String[] pair = param.split("=");
                        if (pair != null && pair.length > 1) {
                            pageMap.put(pair[0], pair[1]);
                        }
                    }
                }
                // Here the nested value is itself a query string with no URL part, so it is
                // rebuilt with an empty prefix.
                putKeyValuePairs(newParams, pageMap);
                newParamsMap.put("query", buildEncodedQuery("", pageMap));
            } else {
                // Without a nested parameter, the new pairs are merged straight into the top-level
                // query.
                putKeyValuePairs(newParams, newParamsMap);
            }

            StringBuilder sb = new StringBuilder();
            Iterator iterator = newParamsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) iterator.next();
                try {
                    // Values are URL-decoded first, so values that buildEncodedQuery already
                    // encoded are not encoded twice. If decoding fails, the raw value is encoded
                    // as it stands instead.
                    sb.append(com.alibaba.triver.kit.api.utils.CommonUtils.encode(pair.getKey())).append("=").append(com.alibaba.triver.kit.api.utils.CommonUtils.encode(URLDecoder.decode(pair.getValue(), "UTF-8"))).append("&");
                } catch (Exception e) {
                    sb.append(com.alibaba.triver.kit.api.utils.CommonUtils.encode(pair.getKey())).append("=").append(com.alibaba.triver.kit.api.utils.CommonUtils.encode(pair.getValue())).append("&");
                }
            }

            String query = null;
            if (sb.length() > 0) {
                // Drops the trailing "&"; when the map is empty the query becomes "" and the URI
                // keeps an empty query.
                query = sb.substring(0, sb.length() - 1);
            } else {
                query = "";
            }

            Uri.Builder builder = uri.buildUpon().encodedQuery(query);
            return builder.build();
        } catch (Exception e) {
            RVLogger.e("url parse exception: " + e.getMessage());
            return uri;
        }
    }

    /**
     * Splits each pair on "=" with the same rules as the parsing above, and a later duplicate key
     * overwrites an earlier one.
     */
    private static void putKeyValuePairs(String[] newParams, Map<String, String> paramsMap) {
        for (String param : newParams) {
            String[] newPair = param.split("=");
            if (newPair != null && newPair.length > 1) {
                paramsMap.put(newPair[0], newPair[1]);
            }
        }

    }

    /**
     * Builds url followed by key=encoded-value pairs joined by "&", skipping pairs with an empty
     * key or value, then encodes the whole string once more. Any exception yields "".
     */
    private static String buildEncodedQuery(String url, Map<String, String> params) {
        try {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(url)) {
                sb.append(url);
            }

            Iterator iterator = params.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry)iterator.next();
                String key = (String)pair.getKey();
                String value = (String)pair.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append(key).append("=").append(Uri.encode(value, "utf-8")).append("&");
                }
            }

            // The last character removed is the trailing "&" when a pair was appended. With no
            // pairs it is the last character of url, or the substring throws on an empty builder
            // and the catch returns "".
            return Uri.encode(sb.substring(0, sb.length() - 1), "utf-8");
        } catch (Exception e) {
            RVLogger.e("url parse exception: " + e.getMessage());
            return "";
        }
    }
}
