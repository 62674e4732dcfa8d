/*
 * Exercises the static MtopRequestCache, whose lookup key is the API, the version and the request
 * parameters. JSON-valued parameters match regardless of key order. A different itemId, version or
 * API misses. An entry stops being served once its lifetime in milliseconds has passed. The cache
 * is static and shared across tests, so each test uses its own API name.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.triver.kit.api.model.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MtopRequestCacheTest {

    /**
     * The anonymous subclass fixes what toMap returns: the given itemId and a JSON string whose
     * keys run b then a. This is the reverse of the order the lookup below uses.
     */
    private static RequestParams params(String api, final String itemId) {
        RequestParams params = new RequestParams("3000000000", null) {
            @Override
            public Map<String, Object> toMap() {
                Map<String, Object> map = new HashMap<>();
                map.put("itemId", itemId);
                map.put("extra", "{\"b\":2,\"a\":1}");
                return map;
            }
        };
        params.api = api;
        params.version = "1.0";
        return params;
    }

    @Test
    public void prefetchedResponseServesSameApiAndParamsOnly() {
        // The prefetch is bracketed in the order start, cache, end, with the same API on both
        // ends.
        MtopRequestCache.startPrefetch(params("mtop.test.detail", "42"));
        MtopRequestCache.cacheResponse(params("mtop.test.detail", "42"), "{\"data\":{\"title\":\"t\"}}", 30000L);
        MtopRequestCache.endPrefetch("mtop.test.detail");

        Map<String, String> same = new HashMap<>();
        same.put("itemId", "42");
        same.put("extra", "{\"a\":1,\"b\":2}");
        // The stored extra is {"b":2,"a":1} and the lookup's is {"a":1,"b":2}, yet the response is
        // found, so key order inside JSON values does not matter.
        assertEquals("{\"data\":{\"title\":\"t\"}}", MtopRequestCache.getCachedResponse("mtop.test.detail", "1.0", same));

        // Each miss changes one part of the key: the itemId, then the version, then the API.
        assertNull(MtopRequestCache.getCachedResponse("mtop.test.detail", "1.0", Collections.singletonMap("itemId", "43")));
        assertNull(MtopRequestCache.getCachedResponse("mtop.test.detail", "2.0", Collections.singletonMap("itemId", "42")));
        assertNull(MtopRequestCache.getCachedResponse("mtop.test.other", "1.0", Collections.singletonMap("itemId", "42")));
    }

    @Test
    public void responseExpiresAfterItsLifetime() throws Exception {
        // Cached without startPrefetch or endPrefetch and still served, so caching alone is enough
        // for a lookup. The lifetime is 50 ms.
        MtopRequestCache.cacheResponse(params("mtop.test.expire", "1"), "{}", 50L);
        Map<String, String> request = Collections.singletonMap("itemId", "1");
        assertEquals("{}", MtopRequestCache.getCachedResponse("mtop.test.expire", "1.0", request));

        // 120 ms leaves a wide margin past the 50 ms lifetime, so the second lookup must miss.
        Thread.sleep(120L);
        assertNull(MtopRequestCache.getCachedResponse("mtop.test.expire", "1.0", request));
    }
}
