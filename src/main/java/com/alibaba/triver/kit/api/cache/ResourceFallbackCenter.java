/*
 * Each lookup tries the live package pool of this process first and falls back to
 * FileResourceCache. A successful live read also refreshes the cached copy, so a later load still
 * finds the file when the package is not in memory. Cache keys are the url for appx files,
 * PLUGIN_KEY_PREFIX plus plugin id and file name for plugins, and TEMPLATE_KEY_PREFIX plus the
 * name for templates. getWebRespByString wraps whichever string was found for the web view.
 */
package com.alibaba.triver.kit.api.cache;

import android.content.Context;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.uc.webview.export.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a render or worker finds a script when the app's own packages do not serve it: the base
 * library (appx) and plugin packages loaded in this process, a copy of them kept in the file cache
 * from an earlier load, the cached template package, or an asset bundled with the app.
 */
public class ResourceFallbackCenter {
    private static final String TAG = "ResourceFallbackCenter";
    private static final String PLUGIN_KEY_PREFIX = "tr_plugin_file_cache/";
    private static final String TEMPLATE_KEY_PREFIX = "tr_template_file_cache/";

    /** A base library file by url; a file found in the loaded package is also kept for later. */
    public static String getAppxAssertResource(String url) {
        if (url == null) {
            return null;
        }
        // toString turns a missing resource or empty bytes into null, so an empty file counts as
        // absent.
        String data = toString(GlobalPackagePool.getInstance().get(ResourceQuery.asUrl(url)));
        if (data != null) {
            // Every live hit overwrites the stored copy, keeping it current.
            FileResourceCache.getInstance().saveCache(url, data);
            return data;
        }
        // Null when the file was never saved under this url.
        return FileResourceCache.getInstance().getCache(url);
    }

    /** A file of a plugin, by the plugin's id and the file's name (e.g. "index.js"). */
    public static String getPluginResource(String pluginId, String fileName) {
        if (pluginId == null || fileName == null) {
            return null;
        }
        // e.g. plugin "p1" and "index.js" give "tr_plugin_file_cache/p1/index.js".
        String key = PLUGIN_KEY_PREFIX + pluginId + "/" + fileName;
        ResourcePackage resourcePackage = GlobalPackagePool.getInstance().getPackage(pluginId);
        if (resourcePackage != null) {
            for (String url : resourcePackage.keySet()) {
                // Matches the whole url or its last path part, e.g. "pages/index.js" matches
                // "index.js" but "myindex.js" does not; when several urls match, the first in
                // keySet order with data wins.
                if (url.equals(fileName) || url.endsWith("/" + fileName)) {
                    String data = toString(resourcePackage.get(ResourceQuery.asUrl(url)));
                    // A match without data does not stop the search.
                    if (data != null) {
                        FileResourceCache.getInstance().saveCache(key, data);
                        return data;
                    }
                }
            }
        }
        return FileResourceCache.getInstance().getCache(key);
    }

    /** A file of the cached template package, or null. */
    public static String getTemplatePkgResource(String name) {
        // Only the file cache is read; templates have no live package lookup.
        return name == null ? null : FileResourceCache.getInstance().getCache(TEMPLATE_KEY_PREFIX + name);
    }

    /** An asset bundled with the app, or null. */
    public static String readAssert(String name) {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        // A missing environment service or context gives null.
        Context context = environmentService != null ? environmentService.getApplicationContext() : null;
        if (context == null || name == null) {
            return null;
        }
        return IOUtils.readAsset(context.getResources(), name);
    }

    /** A response that serves data to the web view, or null (the web view loads by itself) for no data. */
    public static WebResourceResponse getWebRespByString(String data, String mimeType, String encoding) {
        if (data == null) {
            return null;
        }
        try {
            // encoding is both the charset used for the bytes and the one declared to the web
            // view, so the two agree; an unknown or null encoding throws and is caught below.
            WebResourceResponse response = new WebResourceResponse(mimeType, encoding,
                    new ByteArrayInputStream(data.getBytes(Charset.forName(encoding))));
            Map<String, String> headers = new HashMap<>();
            // Any origin may read the response, and the web view is told not to cache it.
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Cache-Control", "no-cache");
            response.setResponseHeaders(headers);
            return response;
        } catch (Exception e) {
            RVLogger.e(TAG, "getWebRespByString error", e);
            return null;
        }
    }

    private static String toString(Resource resource) {
        byte[] bytes = resource != null ? resource.getBytes() : null;
        // Bytes are always decoded as UTF-8, whatever charset later serves them.
        return bytes != null && bytes.length > 0 ? new String(bytes, Charset.forName("UTF-8")) : null;
    }
}
