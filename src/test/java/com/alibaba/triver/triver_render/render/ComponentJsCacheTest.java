/*
 * Checks that ComponentJsCache hands back a script set with setComponentJs without any network
 * call, and that once the cache is emptied it fetches the script through the RVTransportService
 * held by RVProxy and caches what it got. The test swaps in a transport that records each
 * requested url and answers every http request with status 200 and a fixed body. It puts the
 * earlier transport back afterwards, since RVProxy is shared by everything in the process.
 */
package com.alibaba.triver.triver_render.render;

import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentJsCacheTest {

    @Test
    public void returnsTheCachedScriptAndRefetchesAMissingOne() {
        // Urls the fake transport was asked for, in order; an empty list means a cache hit and one
        // entry means exactly one fetch.
        final List<String> requested = new ArrayList<>();
        // Kept so the finally block can restore it; without that, later tests in the same process
        // would still get this fake transport.
        RVTransportService previous = RVProxy.get(RVTransportService.class);
        RVProxy.set(RVTransportService.class, new RVTransportService() {
            @Override
            public RVHttpResponse httpRequest(RVHttpRequest request) {
                requested.add(request.getUrl());
                RVHttpResponse response = new RVHttpResponse();
                response.setStatusCode(200);
                // The body differs from the cached script, so the assertions can tell which of the
                // two getComponentJsWithFallback returned.
                response.setResStream(new ByteArrayInputStream("var fetched = 2;".getBytes(StandardCharsets.UTF_8)));
                return response;
            }

            @Override
            public void addDownload(RVDownloadRequest request, RVDownloadCallback callback) {
            }
        });

        try {
            assertCachedThenRefetched(requested);
        } finally {
            RVProxy.set(RVTransportService.class, previous);
        }
    }

    /**
     * Order matters: the cached case runs first, while requested is still empty, and only then is
     * the cache cleared to force a fetch.
     */
    private void assertCachedThenRefetched(List<String> requested) {
        ComponentJsCache.setComponentJs("var cached = 1;");
        assertEquals("var cached = 1;", ComponentJsCache.getComponentJsWithFallback());
        assertEquals(0, requested.size());

        // Null empties the cache, so the next read must fetch: one request to getProdUrl that
        // returns the fake body "var fetched = 2;".
        ComponentJsCache.setComponentJs(null);
        assertEquals("var fetched = 2;", ComponentJsCache.getComponentJsWithFallback());
        assertEquals(1, requested.size());
        assertEquals(ComponentJsCache.getProdUrl(), requested.get(0));
        // the fetched script is cached again
        assertEquals("var fetched = 2;", ComponentJsCache.getComponentJs());
    }
}
