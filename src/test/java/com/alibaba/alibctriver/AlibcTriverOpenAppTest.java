package com.alibaba.alibctriver;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.callFromWorker;
import static com.alibaba.triver.testing.AppStartRule.webView;
import static com.alibaba.triver.testing.AppStartRule.worker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.fullscreenvideo.TriverEmbedVideoView;
import com.alibaba.triver.embed.webview.WebViewEmbedView;
import com.alibaba.triver.testing.AppStartRule;
import com.alibaba.triver.triver_render.view.input.InputEmbedView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The start as a host does it, on the example mini-app (example/miniapp) served by the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlibcTriverOpenAppTest {
    private static final String APP_ID = "3000000000000001";
    private static final String VHOST = "https://" + APP_ID + ".hybrid.example";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void openedAppLoadsItsPageUrlNotTheErrorPage() throws Exception {
        App app = start.openApp(APP_ID, "pages/index/index");
        assertEquals(VHOST + "/index.html#pages/index/index", webView(app.getActivePage()).getUrl());
        // its package's app.json was read
        assertEquals(Collections.singletonList("pages/index/index"), app.getData(AppConfigModel.class).getPages());
    }

    @Test
    public void theWorkerImportsThePackagesIndexWorkerJs() throws Exception {
        V8Worker worker = worker(start.openApp(APP_ID, "pages/index/index"));
        assertEquals(VHOST + "/index.worker.js", worker.getWorkerId());
        assertTrue(worker.n().getScripts().contains(read(new File("example/miniapp/package/index.worker.js"))));
    }

    @Test
    public void nbComponentRenderMakesThePageEmbeddedViewsThatMessagesReach() throws Exception {
        App app = start.openApp(APP_ID, "pages/index/index");
        Page page = app.getActivePage();
        V8Worker worker = worker(app);
        callFromWorker(worker, "NBComponent.render", "{\"element\":\"input-1\",\"type\":\"input\",\"props\":{}}");
        callFromWorker(worker, "NBComponent.render", "{\"element\":\"video-1\",\"type\":\"video\",\"props\":{}}");
        // the input answers the message itself
        assertEquals("true", callFromWorker(worker, "NBComponent.sendMessage", "{\"element\":\"input-1\",\"actionType\":\"blur\"}").get("success"));
        // (the web view's inner page becomes the app's active page)
        callFromWorker(worker, "NBComponent.render", "{\"element\":\"web-view-1\",\"type\":\"web-view\",\"props\":{}}");
        EmbedViewManager views = page.getPageContext().getEmbedViewManager();
        assertTrue(views.findViewById("input-1") instanceof InputEmbedView);
        assertTrue(views.findViewById("video-1") instanceof TriverEmbedVideoView);
        assertTrue(views.findViewById("web-view-1") instanceof WebViewEmbedView);
    }

    @Test
    public void nbComponentRenderWithoutATypeMakesNoViewAndAnswersAnError() throws Exception {
        App app = start.openApp(APP_ID, "pages/index/index");
        assertNotNull(callFromWorker(worker(app), "NBComponent.render", "{\"element\":\"x\",\"props\":{}}").get("error"));
        assertNull(app.getActivePage().getPageContext().getEmbedViewManager().findViewById("x"));
    }

    @Test
    public void aCallFromTheWorkerReachesItsPageWithItsActivity() throws Exception {
        // getNetworkType answers "unknown error" without the page's activity
        JSONObject answer = callFromWorker(worker(start.openApp(APP_ID, "pages/index/index")), "getNetworkType", "{}");
        assertNull(answer.get("error"));
        assertNotNull(answer.getString("networkType"));
    }

    @Test
    public void aSecondAppOpensTheSameWayWithItsOwnPackageAndPage() throws Exception {
        start.openApp(APP_ID, "pages/index/index");
        String id = "3000000000000002";
        String script = "App({});\nPage({ data: { text: 'second' } });\n";
        start.writePackage("second.zip", "app.json", "{\"pages\":[\"pages/home/home\"]}", "index.html", "<p>second</p>",
                "index.worker.js", script);
        start.appInfos(appInfo(id, "1.0.0", "second.zip"));

        App second = start.openApp(id, "pages/home/home");
        assertEquals("https://" + id + ".hybrid.example/index.html#pages/home/home", webView(second.getActivePage()).getUrl());
        assertTrue(worker(second).n().getScripts().contains(script));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
