/*
 * Opens the example mini-app through the rule, which serves its package from a local server, and
 * checks what the host builds from it. The checks cover the page URL and the page list read from
 * app.json, the worker's imported script, views that the worker creates with NBComponent.render,
 * and a second app opened after the first. Every test drives the app through worker messages: send
 * returns an id without waiting for an answer, and callFromWorker returns the parsed answer.
 * Waiting is done by idling the looper.
 */
package com.alibaba.alibctriver;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.callFromWorker;
import static com.alibaba.triver.testing.AppStartRule.webView;
import static com.alibaba.triver.testing.AppStartRule.send;
import static com.alibaba.triver.testing.AppStartRule.worker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewParent;
import android.widget.EditText;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.fullscreenvideo.TriverEmbedVideoView;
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

    /**
     * JUnit makes a new instance for each test, so every test starts with its own rule and server.
     */
    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void openedAppLoadsItsPageUrlNotTheErrorPage() throws Exception {
        // The page path passed here comes back as the fragment after index.html in the web view's
        // URL.
        App app = start.openApp(APP_ID, "pages/index/index");
        assertEquals(VHOST + "/index.html#pages/index/index", webView(app.getActivePage()).getUrl());
        // its package's app.json was read
        assertEquals(Collections.singletonList("pages/index/index"), app.getData(AppConfigModel.class).getPages());
    }

    @Test
    public void theWorkerImportsThePackagesIndexWorkerJs() throws Exception {
        V8Worker worker = worker(start.openApp(APP_ID, "pages/index/index"));
        assertEquals(VHOST + "/index.worker.js", worker.getWorkerId());
        // The worker's scripts must hold the exact text of the file on disk, so the served package
        // and example/miniapp/package have to match.
        assertTrue(worker.n().getScripts().contains(read(new File("example/miniapp/package/index.worker.js"))));
    }

    @Test
    public void embeddedViewsAnswerForThemselvesAndAWebViewEmbedIsShownInsideItsPage() throws Exception {
        // The file is written into the rule's served files before the app opens, so the web-view
        // src rendered below can load it. Its image requests /gw/inner.page/1.0/, which the rule
        // counts under "inner.page".
        Files.write(start.file("inner.html").toPath(), "<p>inner</p><img src='/gw/inner.page/1.0/'>".getBytes(StandardCharsets.UTF_8));
        App app = start.openApp(APP_ID, "pages/index/index");
        Page page = app.getActivePage();
        V8Worker worker = worker(app);
        // (the input does not answer its render)
        send(worker, "NBComponent.render", "{\"element\":\"input-1\",\"type\":\"input\",\"props\":{}}");
        callFromWorker(worker, "NBComponent.render", "{\"element\":\"video-1\",\"type\":\"video\",\"props\":{}}");
        // the input answers the message itself; the video answers no pause, and nothing answers for it
        assertEquals("true", callFromWorker(worker, "NBComponent.sendMessage", "{\"element\":\"input-1\",\"actionType\":\"blur\"}").get("success"));
        // The id of this call is kept so the check after the next round trip can prove that no
        // response carrying it reached the worker.
        String pause = send(worker, "NBComponent.sendMessage", "{\"element\":\"video-1\",\"actionType\":\"pause\"}");
        callFromWorker(worker, "NBComponent.render", "{\"element\":\"web-view-1\",\"type\":\"web-view\",\"props\":{\"src\":\""
                + start.getBaseUrl() + "/inner.html\"}}");
        assertFalse(worker.m().getScripts().toString().contains("\"responseId\":\"" + pause + "\""));
        EmbedViewManager views = page.getPageContext().getEmbedViewManager();
        assertTrue(views.findViewById("input-1") instanceof InputEmbedView);
        // what the user types stays, with its cursor, when the page renders the input again
        EditText input = AppStartRule.find(page.getRender().getView(), EditText.class);
        input.append("ab");
        // The input is rendered again with new props, and idle lets the main looper apply that
        // before the text and the cursor (2, the end of "ab") are checked.
        send(worker, "NBComponent.render", "{\"element\":\"input-1\",\"type\":\"input\",\"props\":{\"placeHolderValue\":\"name\"}}");
        AppStartRule.idle();
        assertEquals("ab", input.getText().toString());
        assertEquals(2, input.getSelectionStart());
        assertTrue(views.findViewById("video-1") instanceof TriverEmbedVideoView);
        // the web view's inner page is laid into the outer page's view and loads its src from the server (its image asks for inner.page)
        ViewParent parent = views.findViewById("web-view-1").getView(0, 0, null, null, null).getParent();
        while (parent != null && parent != page.getRender().getView()) {
            parent = parent.getParent();
        }
        assertNotNull(parent);
        // The loop polls for up to 20 s, idling the looper, until the inner page's image request
        // reaches the server. Exactly one request is then required.
        for (long end = System.currentTimeMillis() + 20000; start.getCallCount("inner.page") == 0 && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        assertEquals(1, start.getCallCount("inner.page"));
        // the outer page stays the active one: a call without a view id reaches it
        assertSame(page, app.getActivePage());
        // Element "x" has no view, so the call answers error 2 instead of reaching another page.
        assertEquals(2, callFromWorker(worker, "NBComponent.sendMessage", "{\"element\":\"x\",\"actionType\":\"blur\"}").get("error"));
    }

    @Test
    public void nbComponentRenderWithoutATypeMakesNoViewAndAnswersAnError() throws Exception {
        App app = start.openApp(APP_ID, "pages/index/index");
        // The params carry no "type", so the render must answer with an error and register nothing
        // under "x".
        assertNotNull(callFromWorker(worker(app), "NBComponent.render", "{\"element\":\"x\",\"props\":{}}").get("error"));
        assertNull(app.getActivePage().getPageContext().getEmbedViewManager().findViewById("x"));
    }

    @Test
    public void aCallFromTheWorkerReachesItsPageWithItsActivity() throws Exception {
        // getNetworkType answers "unknown error" without the page's activity
        JSONObject answer = callFromWorker(worker(start.openApp(APP_ID, "pages/index/index")), "getNetworkType", "{}");
        // The answer must carry a networkType and no error.
        assertNull(answer.get("error"));
        assertNotNull(answer.getString("networkType"));
    }

    @Test
    public void aSecondAppOpensTheSameWayWithItsOwnPackageAndPage() throws Exception {
        start.openApp(APP_ID, "pages/index/index");
        String id = "3000000000000002";
        String script = "App({});\nPage({ data: { text: 'second' } });\n";
        // The package is written as name/content pairs: an app.json listing pages/home/home,
        // index.html and the worker script whose text is checked below.
        start.writePackage("second.zip", "app.json", "{\"pages\":[\"pages/home/home\"]}", "index.html", "<p>second</p>",
                "index.worker.js", script);
        // Registers the second id at version 1.0.0 with second.zip so that openApp can find its
        // package.
        start.appInfos(appInfo(id, "1.0.0", "second.zip"));

        App second = start.openApp(id, "pages/home/home");
        // The URL has the same shape as the first app's, but on the second id's own host.
        assertEquals("https://" + id + ".hybrid.example/index.html#pages/home/home", webView(second.getActivePage()).getUrl());
        assertTrue(worker(second).n().getScripts().contains(script));
    }

    /**
     * The whole file is read as UTF-8 so it can be compared with the worker's scripts.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
