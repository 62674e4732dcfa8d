/*
 * Keeps shop-page mtop responses on disk, keyed by a hash of the page url, with a use count and a
 * time limit per entry. Four in-memory JSON objects mirror four SharedPreferences strings:
 * responses, count to list of keys, key to count, and key to save time. saveMtopData adds or
 * overwrites a response and stamps its time. getMtopData returns a response while it is fresh,
 * bumping its count, or drops it once stale. At 100 entries the first key in the lowest-count
 * bucket is evicted, and the synchronized public methods write all four objects back after each
 * change.
 */
package com.alibaba.triver.prefetch.mtop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.URLUtils;

import java.util.Map;

/**
 * 对于店铺页面的mtop缓存，与url相关
 */
public class ShopFetchCache {

    private static final String PREFS_NAME = "tr_shop_mtop_cache";
    private static final String CACHE_KEY = "mtopCache";
    private static final String COUNT_TO_URL_KEY = "mtopCache_count_to_url_map";
    private static final String URL_TO_COUNT_KEY = "mtopCache_url_to_count_map";
    private static final String LAST_TIME_KEY = "mtopCache_last_time_map";
    private static final String TAG = "ShopFetchCache";
    private SharedPreferences prefs = null;
    /**
     * Cache key to response text.
     */
    private JSONObject cacheData = null;
    /**
     * Count as a string to an array of keys with that count; used to find the least-used entry.
     */
    private JSONObject countToUrl = null;
    /**
     * Cache key to its count, stored as a string starting at "1".
     */
    private JSONObject urlToCount = null;
    /**
     * Cache key plus "_lastTime" to save time in ms.
     */
    private JSONObject lastTime = null;
    private static ShopFetchCache instance = null;

    /**
     * With no context every field stays null.
     */
    private void init(Context context) {
        if (context == null) {
            return;
        }
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cacheData = loadJson(CACHE_KEY);
        countToUrl = loadJson(COUNT_TO_URL_KEY);
        urlToCount = loadJson(URL_TO_COUNT_KEY);
        lastTime = loadJson(LAST_TIME_KEY);
    }

    /**
     * A missing or unparsable stored string yields an empty object, so a damaged preference
     * restarts that map instead of failing.
     */
    private JSONObject loadJson(String key) {
        JSONObject object = null;
        try {
            String jsonStr = prefs.getString(key, null);
            if (jsonStr == null) {
                object = new JSONObject();
            } else {
                object = JSONObject.parseObject(jsonStr);
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "getJSONData  error : " + e.getMessage());
            if (object == null) {
                object = new JSONObject();
            }
        }
        return object;
    }

    private ShopFetchCache() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        init(context);
    }

    /**
     * Double-checked creation; the constructor reads the application context from the environment
     * service.
     */
    public static ShopFetchCache getInstance() {
        if (instance == null) {
            synchronized (ShopFetchCache.class) {
                if (instance == null) {
                    instance = new ShopFetchCache();
                }
            }
        }
        return instance;
    }

    public synchronized String getMtopData(String url) {
        // When the remote switch is off the cache is neither read nor written.
        if (!TBShopOrangeController.openMtopShopFetchCache()) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String shopCacheKey = computeCacheKey(url);
        String cachedData = null;
        try {
            if (!cacheData.containsKey(shopCacheKey)) {
                return cachedData;
            }
            if (isCacheValid(shopCacheKey)) {

                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("ShopFetch", "cache is valid");
                cachedData = cacheData.getString(shopCacheKey);
                // A count of 0, meaning none is recorded, skips the bump so no bucket is created
                // for it.
                int count = getCount(shopCacheKey, urlToCount);
                if (count != 0) {
                    //如果为空的话就不用删除了
                    JSONArray array = countToUrl.getJSONArray(String.valueOf(count));
                    // The key moves to the next bucket: at count 1 it leaves bucket "1", deleting
                    // that bucket if emptied, joins bucket "2", and urlToCount becomes "2".
                    if (array != null) {
                        array.remove(shopCacheKey);
                        if (array.size() == 0) {
                            //如果是空了，可以考虑直接删除
                            countToUrl.remove(String.valueOf(count));
                        }
                    }
                    //添加
                    count = count + 1;//更新
                    JSONArray array1 = countToUrl.getJSONArray(String.valueOf(count));
                    if (array1 == null) {
                        array1 = new JSONArray();
                    }
                    array1.add(shopCacheKey);
                    countToUrl.put(String.valueOf(count), array1);
                    urlToCount.put(shopCacheKey, String.valueOf(count));
                    persist();
                }
                return cachedData;
            } else {
                //无效后直接删除
                removeEntry(shopCacheKey);
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("ShopFetch", "cache is invalid");
                return null;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "getMtopData error : " + e.getMessage());
            // On an exception the text read so far is still returned, or null if none.
            return cachedData;
        }
    }

    private int getCount(String shopCacheKey, JSONObject urlToCount) {
        int count = 0;
        try {
            // Counts are stored as strings; getIntValue converts them, and a missing key gives 0.
            count = urlToCount.getIntValue(shopCacheKey);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return count;
    }

    private void updateLastTime(String shopCacheKey) {
        String key = lastTimeKey(shopCacheKey);
        //更新
        lastTime.put(key, System.currentTimeMillis());
    }

    /**
     * Removes a key from all four maps, deleting its count bucket once it is empty.
     */
    private void removeEntry(String shopCacheKey) {
        String key = lastTimeKey(shopCacheKey);
        int count = getCount(shopCacheKey, urlToCount);
        cacheData.remove(shopCacheKey);
        urlToCount.remove(shopCacheKey);
        lastTime.remove(key);
        JSONArray array = countToUrl.getJSONArray(String.valueOf(count));
        if (array != null) {
            array.remove(shopCacheKey);
            if (array.isEmpty()) {
                countToUrl.remove(String.valueOf(count));
            }
        }

    }

    private boolean isCacheValid(String shopCacheKey) {
        // Fresh while age is at most the configured minutes in ms, so 10 minutes gives 600000 ms;
        // a missing save time reads as 0, making the entry stale.
        long cacheTime = TBShopOrangeController.getShopFetchCacheTimeByMinute() * 60 * 1000;
        long l = getLastTime(lastTimeKey(shopCacheKey), lastTime);
        return (System.currentTimeMillis() - l <= cacheTime);
    }


    /**
     * Receives the suffixed time key, not the bare cache key.
     */
    private long getLastTime(String shopCacheKey, JSONObject lastTime) {
        long last = 0L;
        try {
            last = lastTime.getLongValue(shopCacheKey);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return last;
    }

    public synchronized void saveMtopData(String url, String response) {
        if (!TBShopOrangeController.openMtopShopFetchCache()) {
            return;
        }
        String shopCacheKey = computeCacheKey(url);
        try {
            // Empty keys or responses are not stored.
            if (TextUtils.isEmpty(shopCacheKey) || TextUtils.isEmpty(response)) {
                return;
            }
            // An existing key only has its response replaced and keeps its count; a new key starts
            // at count 1 in bucket "1".
            if (!cacheData.containsKey(shopCacheKey)) {
                //超出最大的缓存，先删除最小的
                if (cacheData.size() >= 100) {
                    evictOldest();
                }
                //没找到，新建
                cacheData.put(shopCacheKey, response);
                urlToCount.put(shopCacheKey, "1");
                JSONArray array1 = countToUrl.getJSONArray("1");
                if (array1 == null) {
                    array1 = new JSONArray();
                }
                array1.add(shopCacheKey);
                countToUrl.put("1", array1);
            } else {
                //覆盖
                cacheData.put(shopCacheKey, response);
            }
            //存在或者新建后更新lastTime
            updateLastTime(shopCacheKey);
            persist();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "saveMtop error : " + e.getMessage());
        }
    }

    /**
     * Evicts the least-used entry by finding the smallest numeric bucket key and removing the
     * first key listed in it; buckets {"1":[a,b],"3":[c]} evict a and leave {"1":[b],"3":[c]}.
     */
    private void evictOldest() {
        int minCount = Integer.MAX_VALUE;
        try {
            for (String key : countToUrl.keySet()) {
                int k = Integer.parseInt(key);
                if (k < minCount) {
                    minCount = k;
                }
            }
        } catch (Exception e) {
            // A non-numeric bucket key empties the responses and both count maps; minCount then
            // stays MAX_VALUE, so the step below finds no bucket and returns.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "parse min key error : " + e.getMessage());
            //解析失败的话，全部删除
            cacheData.clear();
            countToUrl.clear();
            urlToCount.clear();
        }
        try {
            String key = String.valueOf(minCount);
            JSONArray array = countToUrl.getJSONArray(key);
            if (array == null || array.size() == 0) {
                return;
            }
            String removeUrl = array.getString(0);//删除最前面的元素
            if (removeUrl != null) {
                array.remove(removeUrl);
                urlToCount.remove(removeUrl);
                cacheData.remove(removeUrl);
            }
            if (array.size() == 0) {
                //下次不再删除
                countToUrl.remove(key);
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "delete element error : " + e.getMessage());
        }

    }

    /**
     * Each map is written with its own apply, which updates memory at once and disk in the
     * background.
     */
    private void persist() {
        try {
            prefs.edit().putString(CACHE_KEY, cacheData.toString()).apply();
            prefs.edit().putString(COUNT_TO_URL_KEY, countToUrl.toString()).apply();
            prefs.edit().putString(URL_TO_COUNT_KEY, urlToCount.toString()).apply();
            prefs.edit().putString(LAST_TIME_KEY, lastTime.toString()).apply();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "updateSpData error : " + e.getMessage());
        }
    }

    /**
     * With no configured url params the key is the url's hashCode. Otherwise the named params'
     * values are joined in configured order, with a missing one appending "null". With params
     * [shopId, sellerId] and only shopId=12 in the url, the key is the hash of "12null". If none
     * is present it falls back to the whole url's hash.
     */
    public static String computeCacheKey(String url) {
        JSONArray params = TBShopOrangeController.getShopUrlHashParam();
        if (url == null) {
            return null;
        }
        if (params.size() == 0) {
            return String.valueOf(url.hashCode());
        } else {
            Map<String, String> urlParams = URLUtils.getUrlParams(url);
            StringBuilder sb = new StringBuilder();
            boolean present = false;
            for (Object obj : params) {
                // Non-string entries in the configured list are skipped.
                if (obj instanceof String) {
                    String p = urlParams.get(obj);
                    present |= p != null;
                    sb.append(p);
                }
            }
            if (!present) {
                return String.valueOf(url.hashCode());
            }
            return String.valueOf(sb.toString().hashCode());
        }
    }

    private String lastTimeKey(String shopCacheKey) {
        return shopCacheKey + "_lastTime";
    }
}
