/*
 * Exercises three caches. LFUCache must evict by use count, and the FileResourceCache singleton
 * must keep strings by URL key. NetworkResourceCache must download from a local HttpServer and
 * keep the last good body under its key.
 */
package com.alibaba.triver.kit.api.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    @Test
    public void lfuCacheEvictsTheLeastUsedEntry() {
        // Capacity is 2. After two reads "a" has been used more than "b", so putting "c" must
        // evict "b".
        LFUCache<String, String> cache = new LFUCache<>(2);
        cache.put("a", "A");
        cache.put("b", "B");
        assertEquals("A", cache.get("a"));
        assertEquals("A", cache.get("a"));
        cache.put("c", "C");

        assertNull(cache.get("b"));
        assertEquals("A", cache.get("a"));
        assertEquals("C", cache.get("c"));
        assertEquals(2, cache.getSize());

        cache.remove("a");
        assertNull(cache.get("a"));
        // remove brings the size down from 2 to 1.
        assertEquals(1, cache.getSize());
    }

    @Test
    public void fileCacheKeepsValuesByKey() throws Exception {
        FileResourceCache cache = FileResourceCache.getInstance();
        assertNull(cache.getCache("https://m.example.com/a.js"));

        cache.saveCache("https://m.example.com/a.js", "var a = 1;");
        assertEquals("var a = 1;", cache.getCache("https://m.example.com/a.js"));
        // getCacheByteArray gives the saved string's UTF-8 bytes.
        assertArrayEquals("var a = 1;".getBytes(StandardCharsets.UTF_8),
                cache.getCacheByteArray("https://m.example.com/a.js"));

        cache.removeCache("https://m.example.com/a.js");
        assertNull(cache.getCache("https://m.example.com/a.js"));
    }

    @Test
    public void networkCacheDownloadsAndKeepsTheLastGoodBody() throws Exception {
        // Port 0 lets the system pick a free port, read back after start; a backlog of 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/component.js", exchange -> {
            byte[] body = "component()".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.js", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            NetworkResourceCache cache = NetworkResourceCache.getInstance("kit_test_cache");

            assertEquals("component()", cache.downloadResourceToCache(base + "/component.js", "component"));
            assertEquals("component()", cache.getCache("component"));

            // A failed download returns null and leaves the body already stored under "component"
            // in place; a key never used stays empty.
            assertNull(cache.downloadResourceToCache(base + "/missing.js", "component"));
            assertEquals("component()", cache.getCache("component"));
            assertNull(cache.getCache("other"));
        } finally {
            server.stop(0);
        }
    }
}
