/*
 * Lets page-time mtop requests reuse a response fetched earlier by a prefetch. Each api has a lock
 * entry that startPrefetch takes and endPrefetch releases. getCachedResponse first waits up to
 * three seconds on that lock if a matching prefetch is in flight. It then returns the stored
 * response only if it is within its timeout and the caller's version and parameters match the
 * params it was fetched with. Responses and their times live in two small LRU maps keyed by api,
 * written together by cacheResponse.
 */
package com.alibaba.triver.prefetch.mtop;

import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * mtop请求缓存，用于控制mtop请求的复用
 */
public class MtopRequestCache {
    public static final String TAG = "MtopRequestCache";
    /**
     * One entry per api while a prefetch is registered; endPrefetch removes it.
     */
    private static ConcurrentHashMap<String, CacheEntry> cacheEntries = new ConcurrentHashMap<>();
    /**
     * api to (params used, response text); holds at most 20 apis, dropping the least recently used
     * first.
     */
    private static LruCache<String, Pair<RequestParams, String>> paramCache = new LruCache<>(20);
    /**
     * api to (timeout ms, store time ms), written alongside paramCache.
     */
    private static LruCache<String, Pair<Long, Long>> timeCache = new LruCache<>(20);

    /**
     * Pairs a prefetch's params with the lock that readers wait on until the prefetch ends.
     */
    private static class CacheEntry {
        private final ReentrantLock lock;
        private final RequestParams params;

        CacheEntry(RequestParams params) {
            this.params = params;
            this.lock = new ReentrantLock();
            //默认false 非公平锁
        }
    }

    public static void startPrefetch(RequestParams params) {
        if (params == null || TextUtils.isEmpty(params.api)) {
            return;
        }
        CacheEntry entry;
        // An existing entry is reused along with its first params; lock() then re-enters if this
        // thread holds it, or blocks until it is released.
        if (cacheEntries.containsKey(params.api)) {
            entry = cacheEntries.get(params.api);
        } else {
            entry = new CacheEntry(params);
            cacheEntries.put(params.api, entry);
        }
        // The calling thread holds the lock until endPrefetch unlocks it; meanwhile
        // waitForPrefetch sees it as locked.
        entry.lock.lock();
        RVLogger.d(TAG, "start prefetch lock!");
    }

    public static void endPrefetch(String api) {
        // Removing the entry first means later readers no longer find it and skip waiting.
        CacheEntry cacheEntry = cacheEntries.remove(api);
        if (cacheEntry != null && cacheEntry.lock.isLocked()) {
            cacheEntry.lock.unlock();
            RVLogger.d(TAG, "end prefetch unlock!");
        }
    }

    /**
     * Blocks a reader only when a prefetch for this api is still locked and was started with
     * matching version and parameters; otherwise it returns at once.
     */
    private static void waitForPrefetch(String api, String version, Map<String, String> keyValuePairs) {
        CacheEntry cacheEntry = cacheEntries.get(api);
        if (cacheEntry != null && cacheEntry.lock.isLocked()
                && matchParams(api, version, keyValuePairs, cacheEntry.params, null)) {
            try {
                RVLogger.d(TAG, "hit prefetch try lock 3s!");
                // Getting the lock means the prefetch has ended, so it is released at once; after
                // 3 seconds the reader gives up and goes on with whatever is cached.
                if (cacheEntry.lock.tryLock(3, TimeUnit.SECONDS)) {
                    cacheEntry.lock.unlock();
                }
            } catch (InterruptedException e) {
                RVLogger.e(TAG, e.getMessage());
            }
        }
    }

    public static void cacheResponse(RequestParams params, String response, long expireTime) {
        // Null params, api or response store nothing.
        if (params == null || params.api == null || response == null) {
            return;
        }
        paramCache.put(params.api, new Pair<RequestParams, String>(params, response));
        // The timeout is capped at the configured maximum: a requested 60000 ms with a 30 s
        // setting is stored as 30000.
        timeCache.put(params.api, new Pair<Long, Long>(clampTimeout(expireTime), System.currentTimeMillis()));
    }

    public static String getCachedResponse(String api, String version, Map<String, String> keyValuePairs) {
        // A null version or parameter map never hits the cache.
        if (version == null || keyValuePairs == null) {
            return null;
        }
        waitForPrefetch(api, version, keyValuePairs);
        Pair<RequestParams, String> param = paramCache.get(api);
        if (param == null) {
            RVLogger.e(TAG, String.format("mtop request cache not exits, api %s", api));
            return null;
        }
        // An expired entry is dropped from both maps so the next lookup misses quickly, and the
        // miss is reported to the performance tracker.
        if (!isCacheValid(api)) {
            paramCache.remove(api);
            timeCache.remove(api);

            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("MtopCache", "mtop cache is empty or timeout");
            return null;
        }
        // Only this final check passes a logger, so mismatch reasons are logged for the real
        // lookup but not during waitForPrefetch.
        if (matchParams(api, version, keyValuePairs, param.first, RVProxy.get(RVLogger.Proxy.class))) {
            RVLogger.e(TAG, "mtop request cache hit ! api : " + api + " version : " + version);
            return param.second;
        }
        return null;
    }

    /**
     * Matches when api and version are equal and every request key other than the ignored ones
     * exists in the cached params. Each such cached value must be a String that is JSON-equal to
     * the request value. Extra cached keys are allowed: request {a:"1"} matches cached {a:"1",
     * b:"2"}.
     */
    private static boolean matchParams(String api, String version, Map<String, String> keyValuePairs,
                                       RequestParams cacheParams, RVLogger.Proxy logger) {
        if (cacheParams == null) {
            if (logger != null) {
                logger.e(TAG, String.format("mtop request cache param not exits, api %s", api), null);
            }
            return false;
        }
        if (!api.equals(cacheParams.api)) {
            return false;
        }

        String paramsVersion = cacheParams.version;
        if (!version.equals(paramsVersion)) {
            if (logger != null) {
                logger.e(TAG, String.format("mtop request cache version not equal, api %s: request %s | cache %s", api, version, paramsVersion), null);
            }
            return false;
        }

        List<String> ignoreKeys = cacheParams.ignoreParams;
        Map<String, Object> params = cacheParams.toMap();
        if (params == null) {
            if (logger != null) {
                logger.e(TAG, String.format("mtop request cache param is null, api %s", api), null);
            }
            return false;
        }
        //目前只是匹配keyValuePairs在params中都能找到，params中多的字段不做要求
        for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
            if (ignoreKeys != null && ignoreKeys.contains(entry.getKey())) {
                if (logger != null) {
                    logger.d(TAG, String.format("mtop request cache ignore this param, api %s: key %s", api, entry.getKey()));
                }
                continue;
            }
            if (!params.containsKey(entry.getKey())) {
                if (logger != null) {
                    logger.e(TAG, String.format("mtop request cache keys not match, api %s, key %s: request %s | cache %s", api, entry.getKey(), keyValuePairs, params), null);
                }
                return false;
            } else {
                String targetValue = entry.getValue();
                Object cacheValue = params.get(entry.getKey());
                // Non-string cached values, such as numbers or nested objects, never match.
                if (!(cacheValue instanceof String)) {
                    if (logger != null) {
                        logger.e(TAG, String.format("mtop request cache value not string, api %s, kv %s.%s: request %s | cache %s", api, entry.getKey(), entry.getValue(), keyValuePairs, params), null);
                    }
                    return false;
                }
                if (!jsonEquals(targetValue, (String)cacheValue, ignoreKeys)) {
                    // The debug print sits in its own try, so a null ignore list or a logging
                    // failure cannot change the result.
                    try {
                        RVLogger.e("target value=" + targetValue +
                                ", cached value=" + cacheValue +
                                "ignore params="+ StringUtils.array2String(ignoreKeys.toArray()));
                    } catch (Throwable t) {}
                    if (logger != null) {
                        logger.e(TAG, String.format("mtop request cache value not match, api %s, kv %s.%s: request %s | cache %s", api, entry.getKey(), entry.getValue(), keyValuePairs, params), null);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * json对象比较，和顺序无关
     *
     * @param ignoreKeys 计算前忽略参数所列的key
     */

    private static boolean jsonEquals(String json1, String json2, List<String> ignoreKeys) {
        if (json1 == null && json2 == null) {
            return true;
        }
        if (json1 == null) {
            return false;
        }
        if (json2 == null) {
            return false;
        }

        // Identical text is equal without parsing; this also ends the recursion for matching plain
        // scalar values.
        if (json1.equals(json2)) {
            return true;
        }

        // Otherwise both strings are parsed as JSON objects; text that does not parse, such as two
        // different scalars, falls to the catch and counts as unequal.
        try {
            JSONObject parse1 = JSONObject.parseObject(json1);
            JSONObject parse2 = JSONObject.parseObject(json2);
            Map<String, String> map1 = new HashMap<>();
            Map<String, String> map2 = new HashMap<>();
            // Each side is flattened to key to value text, skipping empty and ignored keys, so key
            // order does not matter.
            Set<String> keySet = parse1.keySet();
            for (String key : keySet) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                //忽略参数列表的参数均不参与比较
                if (ignoreKeys != null && ignoreKeys.contains(key)) {
                    continue;
                }
                String string = parse1.getString(key);
                map1.put(key, string);
            }
            Set<String> keySet2 = parse2.keySet();
            for (String key : keySet2) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                //忽略参数列表的参数均不参与比较
                if (ignoreKeys != null && ignoreKeys.contains(key)) {
                    continue;
                }
                String string = parse2.getString(key);
                map2.put(key, string);
            }
            // A key present on only one side changes the sizes, or leaves map2.get returning null,
            // which compares unequal.
            if (map1.size() != map2.size()) {
                return false;
            }
            for (String key : map1.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Values are compared recursively with the same ignore list, so ignored keys are
                // skipped at every nesting level; {"a":1,"b":{"c":2}} equals {"b":{"c":2},"a":1}.
                if (!jsonEquals(map1.get(key), map2.get(key), ignoreKeys)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isCacheValid(String api) {
        if (api == null) {
            return false;
        }
        Pair<Long, Long> entry = timeCache.get(api);
        if (entry == null) {
            return false;
        }
        try {
            // Valid while age is at most the stored timeout: stored at t with 30000 ms, it is
            // still valid at t+30000 and expired at t+30001.
            return (System.currentTimeMillis() - entry.second <= entry.first);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Caps a timeout at the configured seconds converted to milliseconds; smaller values pass
     * through unchanged.
     */
    private static long clampTimeout(long timeout) {
        long maxTimeout = TROrangeController.getMtopCacheTimeoutBySecond() * 1000L;
        if (timeout > maxTimeout) {
            timeout = maxTimeout;
        }
        return timeout;
    }
}
