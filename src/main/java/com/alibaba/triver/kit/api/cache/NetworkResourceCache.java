/*
 * Stores string resources in Android SharedPreferences, one preferences file per name.
 * getInstance() returns a default instance on the file "tr_resource_cache_default", and
 * getInstance(url) creates and remembers one instance per name. If no application context exists
 * when an instance is built, its preferences stay null: reads return null, and writes and removes
 * do nothing. Byte and stream reads are derived from the stored string. The download methods fetch
 * text through HttpDownloader and save it under the given key.
 */
package com.alibaba.triver.kit.api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.kit.api.network.HttpDownloader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkResourceCache implements IResourceCache {
    private SharedPreferences cache;
    /**
     * Built when the class loads, so it opens its file with whatever context RVEnvironmentService
     * gives at that moment.
     */
    private static NetworkResourceCache defaultCache = new NetworkResourceCache();
    private static final String BASE_KEY = "tr_resource_cache_default";
    private static Map<String, NetworkResourceCache> resourceCacheMap = new ConcurrentHashMap<>();

    private NetworkResourceCache() {
        this(BASE_KEY);
    }

    /**
     * The argument becomes the preferences file name, opened in private mode.
     */
    private NetworkResourceCache(String url) {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        Context context = environmentService.getApplicationContext();
        if (context != null) {
            cache = context.getSharedPreferences(url, Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取默认Cache
     * @return Cache
     */
    public static synchronized NetworkResourceCache getInstance() {
        return defaultCache;
    }

    /**
     * 获取响应域名的Cache
     * @param url 域名
     * @return Cache
     */
    public static synchronized NetworkResourceCache getInstance(String url) {
        // Synchronized on the class, so concurrent callers with the same name share one instance;
        // a null name is rejected by ConcurrentHashMap.
        if (resourceCacheMap.containsKey(url)) {
            return resourceCacheMap.get(url);
        }
        NetworkResourceCache tmpCache = new NetworkResourceCache(url);
        resourceCacheMap.put(url, tmpCache);
        return tmpCache;
    }

    @Override
    public void saveCache(String key, String value) {
        if (cache != null) {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // following getCache already sees the value.
            cache.edit().putString(key, value).apply();
        }
    }

    @Override
    public String getCache(String key) {
        String cacheData = null;
        if (cache != null) {
            cacheData = cache.getString(key, null);
        }
        return cacheData;
    }

    @Override
    public InputStream getCacheStream(String key) {
        byte[] cacheData = getCacheByteArray(key);
        if (cacheData == null) {
            return null;
        }
        return new ByteArrayInputStream(cacheData);
    }

    @Override
    public byte[] getCacheByteArray(String key) {
        String cacheData = getCache(key);
        if (cacheData == null) {
            return null;
        }
        // Encodes with the platform default charset; getCacheStream wraps these bytes in a fresh
        // in-memory stream.
        return cacheData.getBytes();
    }

    @Override
    public void removeCache(String key) {
        if (cache != null) {
            cache.edit().remove(key).apply();
        }
    }

    public String downloadResourceToCache(String url, String key) {
        if (cache != null) {
            // Only a non-null result is saved, so a failed download leaves any earlier value under
            // the key untouched.
            String content = HttpDownloader.download(url);
            if (content != null) {
                saveCache(key, content);
                return content;
            }
        }
        return null;
    }

    public void downloadResourceToCache(final String url, final String key, final OnDownloadResultCallback onDownloadResultCallback) {
        if (cache != null) {
            // Runs on AsyncTask's shared background executor, and the callback is invoked on that
            // thread, not the caller's.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String content = downloadResourceToCache(url, key);
                    if (content == null) {
                        if (onDownloadResultCallback != null) {
                            onDownloadResultCallback.onDownloadFailed(url, key);
                        }
                    } else {
                        if (onDownloadResultCallback != null) {
                            onDownloadResultCallback.onDownloadSuccess(url, key, content);
                        }
                    }
                }
            });
        } else {
            // With no preferences, failure is reported at once on the calling thread.
            if (onDownloadResultCallback != null) {
                onDownloadResultCallback.onDownloadFailed(url, key);
            }
        }
    }

    public interface OnDownloadResultCallback {

        void onDownloadSuccess(String url, String key, String content);

        void onDownloadFailed(String url, String key);

    }


    public interface OnObjectGetCallback {

        /**
         * 已经成功获取到缓存数据
         */
        void onObjectGetCallback(@NonNull String key, @Nullable Object data);

    }

    public interface OnObjectSetCallback {

        /**
         * 成功存储到缓存
         */
        void onObjectSetCallback(@NonNull String key, boolean success);

    }

    public interface OnStreamGetCallback {

        /**
         * 成功获取到文件流
         */
        void onStreamGetCallback(@NonNull String key, InputStream inputStream);

    }

}
