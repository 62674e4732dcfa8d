/*
 * Serves HTTP responses for mini app pages from prefetched or cached data. load sends URLs found
 * in the app's preload config to TSchedule and falls back to the caches when TSchedule reports an
 * error. Other URLs go straight to fetchFromCache, which tries the in-memory ResponseCache first
 * and then the time-limited ShopPageDataCache. saveToCache and savePageData fill those two caches
 * from 200 responses. All cache state is static and shared across the process.
 */
package com.alibaba.triver.prefetch.http;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import anetwork.channel.aidl.NetworkResponse;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.cache.FileResourceCache;
import com.alibaba.triver.kit.api.cache.IResourceCache;
import com.alibaba.triver.kit.api.cache.NetworkResourceCache;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.prefetch.core.PrefetchCallback;
import com.alibaba.triver.prefetch.core.PrefetchLoader;
import com.alibaba.triver.prefetch.core.PrefetchOption;
import com.taobao.android.tschedule.TSchedule;
import com.taobao.android.tschedule.TScheduleHttpCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 小程序预加载管理类
 */
public class HttpPrefetchManager implements PrefetchLoader {


    public static String TAG = "HttpPrefetchManager";


    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private volatile static HttpPrefetchManager instance = null;

    private HttpPrefetchManager() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that both saw null from creating two instances.
     */
    public static HttpPrefetchManager getInstance() {
        if (instance == null) {
            synchronized (HttpPrefetchManager.class) {
                if (instance == null) {
                    instance = new HttpPrefetchManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void prefetch(PrefetchOption option, PrefetchCallback callback) {

    }


    /**
     * A null listener is tolerated on every path. Options that are not HttpPrefetchOption end in
     * onFailure. So does any Throwable thrown while routing, including a ClassCastException when
     * get() does not return HttpOptionData.
     */
    @Override
    public void load(final PrefetchOption option, final PrefetchCallback listener) {
        try {
            if (option instanceof HttpPrefetchOption) {

                final String url = ((HttpPrefetchOption.HttpOptionData) option.get()).getUrl();
                boolean isPreloadUrl = false;
                if (((HttpPrefetchOption) option).getPage() != null) {
                    isPreloadUrl = TRiverUtils.isUrlInPreloadConfig(((HttpPrefetchOption) option).getPage().getApp(), url);
                }

                if (isPreloadUrl) {
                    RVLogger.d(TAG, "this url is preload url , will get data from TSchedule , url is : " + url);
                    // A null result is reported as failure without trying the caches; only onError
                    // falls back to fetchFromCache.
                    TSchedule.fetchHttpData(url, new TScheduleHttpCallback() {
                        @Override
                        public void onSuccess(Object s) {
                            if (s != null && listener != null) {
                                RVLogger.e(TAG, "this url is preload url , will get data from TSchedule success , url is : " + url);
                                listener.onSuccess(s);
                            } else if(listener != null){
                                listener.onFailure();
                            }
                        }

                        @Override
                        public void onError() {
                            fetchFromCache((HttpPrefetchOption) option, listener);
                        }
                    });
                } else {
                    RVLogger.d(TAG, "this url is not preload url , will get data from default http cache , url is : " + url);
                    fetchFromCache((HttpPrefetchOption) option, listener);
                }

            } else {
                if(listener != null) {
                    listener.onFailure();
                }
            }
        } catch (Throwable e) {
            if(listener != null) {
                listener.onFailure();
            }
        }

    }


    /**
     * Stores a completed response in ResponseCache, keyed by its request data. Only a 200 with a
     * body is stored, so a 304 or a 404 leaves the cache unchanged. The body is read fully into
     * memory and kept as bytes in a NetworkResponse, together with the headers and status.
     */
    public void saveToCache(HttpPrefetchOption.HttpOptionData item, RVHttpResponse response) {
        int statusCode = response.getStatusCode();
        InputStream inputStream = response.getResStream();
        if (inputStream == null) {
            return;
        }

        if (statusCode == 200) {
            NetworkResponse networkResponse = new NetworkResponse();
            networkResponse.setConnHeadFields(response.getHeaders());
            networkResponse.setStatusCode(response.getStatusCode());
            networkResponse.setBytedata(IOUtils.readToByte(response.getResStream()));
            response.setResStream(new ByteArrayInputStream(networkResponse.getBytedata()));//cache stream has been read ,need create new stream
            // Later lookups in fetchFromCache hit only when their HttpOptionData key is found
            // equal to this one by the LRU cache.
            ResponseCache.put2(item, networkResponse);
            RVLogger.d(TAG, "http request save cache : " + item.toString());
        }
    }


    /**
     * Builds a fresh stream over the cached bytes on every call, so one cached entry can serve
     * many requests, each reading from the start. A null input yields an RVHttpResponse with
     * nothing set.
     */
    public static RVHttpResponse toHttpResponse(NetworkResponse networkResponse) {
        RVHttpResponse response = new RVHttpResponse();
        if (networkResponse == null) {
            return response;
        }
        response.setHeaders(networkResponse.getConnHeadFields());
        response.setStatusCode(networkResponse.getStatusCode());
        if (networkResponse.getBytedata() != null) {
            response.setResStream(new ByteArrayInputStream(networkResponse.getBytedata()));
        }
        return response;
    }


    /**
     * Looks up the request in memory first and then in the shop page data cache, and reports a hit
     * through onSuccess as an RVHttpResponse. NetworkResponse entries are converted first, while
     * RVHttpResponse entries are passed on as they are.
     */
    private void fetchFromCache(HttpPrefetchOption option, PrefetchCallback listener) {
        //从内存cache中获取
        Object cachedItem = ResponseCache.get(option.getOptionData());

        //从店铺页面数据cache中获取
        if (cachedItem == null) {
            cachedItem = getCachedResponse(option);
        }

        if (cachedItem == null) {
            RVLogger.d(TAG, "http request miss cache : " + option.getOptionData().toString());
            if(listener!=null)
            listener.onFailure();
        } else if (cachedItem instanceof NetworkResponse) {
            RVLogger.d(TAG, "http request hit cache : " + option.getOptionData().toString());
            if(listener!=null)
            listener.onSuccess(toHttpResponse((NetworkResponse) cachedItem));
        } else if (cachedItem instanceof RVHttpResponse) {
            RVLogger.d(TAG, "http request hit cache : " + option.getOptionData().toString());
            if(listener!=null)
            listener.onSuccess(cachedItem);
        }
    }


    /**
     * Process-wide LRU map from request data to cached response objects. Every method is static
     * synchronized on this class, so puts, gets and clears never interleave. Exceptions are
     * swallowed, so get returns null on failure.
     */
    public static class ResponseCache {

        /**
         * LruCache counts each entry as size 1 unless sizeOf is overridden, so this holds 30
         * responses. The 31st put evicts the least recently used entry, whatever the size of its
         * body.
         */
        private static LruCache<HttpPrefetchOption.HttpOptionData, Object> cache = new LruCache<>(30);

        public static synchronized void put2(HttpPrefetchOption.HttpOptionData key, Object value) {
            try {
                cache.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static synchronized Object get(HttpPrefetchOption.HttpOptionData key) {
            Object response = null;
            try {
                response = cache.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        public static synchronized void clear() {
            try {
                cache.evictAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds a response from ShopPageDataCache for a fast-mode page that requests a shop page
     * URL. Each guard returns null: a missing option, page or data, a page not in fast mode, a URL
     * that is not a shop page URL, or no unexpired cached text. The result has status 200 and no
     * headers.
     */
    public RVHttpResponse getCachedResponse(HttpPrefetchOption option) {
        if (option == null) {
            return null;
        }

        Page page = option.getPage();

        if (page == null) {
            return null;
        }

        if (!TRiverUtils.isFastMode(page)) {
            return null;
        }

        HttpPrefetchOption.HttpOptionData data = option.getOptionData();

        if (data == null) {
            return null;
        }

        if (!isShopPageUrl(data.getUrl())) {
            return null;
        }

        String cache = ShopPageDataCache.getCache(option.getOptionData().getUrl(), false);
        if(TextUtils.isEmpty(cache)) {
            return null;
        }

        try {
            RVHttpResponse response = new RVHttpResponse();
            ByteArrayInputStream bais = new ByteArrayInputStream(cache.getBytes());
            response.setStatusCode(200);
            response.setResStream(bais);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the body of a 200 response to ShopPageDataCache under its URL. It uses the same
     * guards as getCachedResponse, so reads and writes cover the same requests, and a failed guard
     * returns without storing anything.
     */
    public void savePageData(HttpPrefetchOption.HttpOptionData item, RVHttpResponse response, Page page) {
        if (page == null) {
            return;
        }

        if (!TRiverUtils.isFastMode(page)) {
            return;
        }

        if (item == null) {
            return;
        }

        if (response == null) {
            return;
        }

        if (!isShopPageUrl(item.getUrl())) {
            return;
        }

        int statusCode = response.getStatusCode();
        InputStream inputStream = response.getResStream();
        if (inputStream == null) {
            return;
        }

        if (statusCode == 200) {
            byte[] bytes = IOUtils.readToByte(response.getResStream());
            String content = new String(bytes);

            // Reading the body drained the original stream, so the response gets a new stream over
            // the same bytes; without it the caller would see an empty body.
            response.setResStream(new ByteArrayInputStream(bytes));
            ShopPageDataCache.saveCache(item.getUrl(), content, false);
            RVLogger.d(TAG, "shop page data : " + item.toString());
        }
    }

    /**
     * Time-limited cache of shop page data text, keyed by URL. Each URL uses two entries: one for
     * the text and one for the save time in milliseconds. A missing save time, or an age at or
     * above cacheTimeMillis, counts as a miss and deletes both entries. forHybrid selects the file
     * cache instead of the network cache.
     */
    public static class ShopPageDataCache {

        public static final String MINIDATA_URL = "https://shopcdn.example/minidata/shop/index2";
        public static final String WAPA_PAGE_DATA_URL = "https://shopcdn-pre.example/minidata/shop/index";
        public static final String PAGEDATA_URL = "https://shopcdn.example/pagedata/shop/index";
        private static long cacheTimeMillis = 600 * 1000;//默认缓存10分钟
        private static String localCacheName = "shop_page_data_local_cache";


        private static IResourceCache networkCache = NetworkResourceCache.getInstance(localCacheName);
        private static IResourceCache fileCache = FileResourceCache.getInstance();

        /**
         * Example: a configured 10 minutes gives a cacheTimeMillis of 600000. Data saved at
         * 1000000 and read at 1500000 is 500000 ms old and is returned. A read at 1600000 is
         * exactly 600000 ms old, so it counts as expired and returns null.
         */
        public static String getCache(String url, boolean forHybrid) {
            refreshCacheTime();
            IResourceCache resourceCache = selectCache(forHybrid);
            if (resourceCache == null) {
                return null;
            }
            String lastTimeKey = lastTimeKey(url);
            String pageDataKey = pageDataKey(url);
            String data = resourceCache.getCache(pageDataKey);
            if (data == null) {
                return null;
            }
            String lastTimeStr = resourceCache.getCache(lastTimeKey);
            // Data without a save time cannot be aged, so both entries are discarded.
            if (lastTimeStr == null) {
                removeCache(pageDataKey, forHybrid);
                removeCache(lastTimeKey, forHybrid);
                return null;
            }
            // Starting at true makes an unparsable timestamp a miss; in that case the exception
            // skips the removal and both entries stay stored.
            boolean isTimeOut = true;

            try {
                long lastTime = Long.parseLong(lastTimeStr);
                long currentTime = System.currentTimeMillis();
                isTimeOut = currentTime - lastTime >= cacheTimeMillis;

                if (isTimeOut) {
                    removeCache(pageDataKey, forHybrid);
                    removeCache(lastTimeKey, forHybrid);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isTimeOut ? null : data;
        }


        /**
         * Overwrites any earlier entries for the URL. The timestamp is written before the data, so
         * if the data write fails, getCache finds no data and returns null.
         */
        public static void saveCache(String url, String data, boolean forHybrid) {
            refreshCacheTime();
            IResourceCache resourceCache = selectCache(forHybrid);
            if (resourceCache == null) {
                return;
            }
            String lastTimeKey = lastTimeKey(url);
            String pageDataKey = pageDataKey(url);
            try {
                resourceCache.saveCache(lastTimeKey, Long.toString(System.currentTimeMillis()));
                resourceCache.saveCache(pageDataKey, data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void removeCache(String key, boolean forHybrid) {
            IResourceCache resourceCache = selectCache(forHybrid);
            if (resourceCache == null) {
                return;
            }
            resourceCache.removeCache(key);
        }


        /**
         * A URL u maps to u_lastTime here and to u_pageData below, so its two entries never
         * collide.
         */
        private static String lastTimeKey(String key) {
            return key + "_lastTime";
        }

        private static String pageDataKey(String key) {
            return key + "_pageData";
        }

        private static IResourceCache selectCache(boolean forHybrid) {
            if (forHybrid) {
                return fileCache;
            }
            return networkCache;
        }

        /**
         * 从配置中心获取最新的缓存时间
         */
        private static void refreshCacheTime() {
            // Read again on every get and save, so a config change takes effect on the next
            // access; for example, 10 minutes gives 10 * 60 * 1000 = 600000 ms.
            cacheTimeMillis = TBShopOrangeController.getShopPageDataAndWeexModuleCacheTimeByMinute() * 60 * 1000;
        }
    }


    /**
     * Logs a PageData perf stage on every call, even for a null URL, before matching. The match is
     * by prefix, so query strings or longer paths after one of the three constants still count.
     */
    public static boolean isShopPageUrl(String url) {
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("PageData", "url = " + url);
        if (url == null) {
            return false;
        }
        return url.startsWith(ShopPageDataCache.MINIDATA_URL) || url.startsWith(ShopPageDataCache.WAPA_PAGE_DATA_URL) || url.startsWith(ShopPageDataCache.PAGEDATA_URL);
    }


}
