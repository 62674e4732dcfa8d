/*
 * Opens an app and drives its request and downloadFile JSAPIs through call on the active page,
 * checking what each returns. The request test starts a local HttpServer that echoes the method
 * and a header back, so the assertions prove the JSAPI sent them as given. It also calls the
 * transport service directly to see how an error status comes back. The download test serves a
 * file from the rule's base URL and rewrites it between two downloads.
 */
package com.alibaba.triver.open.api;

import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.testing.AppStartRule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AliNetworkBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void requestAnswersStatusHeadersAndBody() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/items", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Echoing the method and the x-token header into the body lets the data assertion
                // prove both reached the server.
                byte[] body = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"token\":\""
                        + exchange.getRequestHeaders().getFirst("x-token") + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-Answer", "yes");
                exchange.sendResponseHeaders(201, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/items";
            JSONObject result = call(start.openApp(APP_ID).getActivePage(), "request",
                    "url", url, "method", "POST", "data", "{}", "headers", JSON.parseObject("{\"x-token\":\"t1\"}"), "dataType", "text");

            // The whole result is the failure message, so a wrong status also shows any error the
            // JSAPI returned.
            assertEquals(String.valueOf(result), 201, result.getIntValue("status"));
            String answer = null;
            // Header names are compared ignoring case, since the result may spell the name
            // X-Answer or x-answer.
            for (String name : result.getJSONObject("headers").keySet()) {
                if ("x-answer".equalsIgnoreCase(name)) {
                    answer = result.getJSONObject("headers").getString(name);
                }
            }
            assertEquals("yes", answer);
            // With dataType text, data is expected as the raw body string rather than a parsed
            // object.
            assertEquals("{\"method\":\"POST\",\"token\":\"t1\"}", result.getString("data"));

            // the transport under the request gives a reply's error status, with its headers
            RVHttpResponse missing = RVProxy.get(RVTransportService.class).httpRequest(
                    RVHttpRequest.newBuilder().url(url.replace("/items", "/missing")).method("GET").build());
            // No context is made for /missing, so the server answers it with 404.
            assertEquals(404, missing.getStatusCode());
            assertNotNull(missing.getHeaders());
        } finally {
            // Inside finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void downloadFileAgainKeepsOnlyTheNewContent() throws Exception {
        File notes = start.file("notes.txt");
        Files.write(notes.toPath(), "a longer first version".getBytes(StandardCharsets.UTF_8));
        String url = start.getBaseUrl() + "/notes.txt";
        Page page = start.openApp(APP_ID).getActivePage();
        call(page, "downloadFile", "url", url);
        // The second content is shorter: writing "second" over the 22-character first version
        // without cutting it would leave "seconder first version".
        Files.write(notes.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        String saved = call(page, "downloadFile", "url", url).getString("apFilePath");
        // apFilePath is turned back into a local path so the saved bytes can be read directly.
        assertEquals("second", new String(Files.readAllBytes(new File(FileUtils.apUrlToFilePath(saved)).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void badUrlFailsWithCode12() throws Exception {
        JSONObject result = call(start.openApp(APP_ID).getActivePage(), "request", "url", "not a url", "method", "GET");

        // A string that cannot be parsed as a URL is expected to fail with error 12 and the
        // message "Error".
        assertEquals(12, result.getIntValue("error"));
        assertEquals("Error", result.getString("errorMessage"));
    }
}
