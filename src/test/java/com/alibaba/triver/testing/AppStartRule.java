/*
 * Sets up and tears down what an app-opening test needs. before() fills a temp folder with
 * packages and an app-info answer, starts LocalGatewayServer on it, and points Mtop at it through
 * a system property. init(), open() and startNext() build activities and record them in one list,
 * newest first, and after() destroys those still alive before stopping the server and deleting the
 * folder. init() must run before any open, and open() calls it itself. The static helpers wait for
 * results by pumping the main looper and sleeping, each with a time limit.
 */
package com.alibaba.triver.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.uc.webview.export.WebView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/**
 * The program's start for the tests that open an app: the local server on a temp folder, AlibcTriverSDK.init (once,
 * at the first open), apps opened by URL from a host activity (each container activity the program starts is built as
 * the system would), and JSAPI calls sent into the opened app as the bridge and as the worker send them.
 * Given app ids, the example package (example/miniapp) is served as each of them (at <id>.zip) with the example's
 * app-info answer giving its app under each id; without ids it is served as app.zip and the test writes the answers.
 */
public class AppStartRule extends ExternalResource {
    /**
     * The app id the example's app-info answer is written for; each copy of its entry gets this id
     * swapped for a given one.
     */
    private static final String EXAMPLE_ID = "3000000000000001";
    /**
     * Relative path of the app-info answer, used both in the example folder and in the served
     * folder.
     */
    private static final String API_FILE = "api/" + AppInfoDefaultRequestClient.API + ".json";

    private final TemporaryFolder folder = new TemporaryFolder();
    private final String[] appIds;
    /**
     * Ordered newest first: startNext and keep insert at the front, while init's host goes at the
     * end, so teardown destroys containers before their host.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private LocalGatewayServer server;
    /**
     * Null until init has run, so it also marks that the SDK is already set up.
     */
    private Activity host;

    public AppStartRule(String... appIds) {
        this.appIds = appIds;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        File root = folder.getRoot();
        new File(root, "api").mkdirs();
        // With no ids the package is served once as app.zip; otherwise one copy is made per id.
        if (appIds.length == 0) {
            Files.copy(new File("example/miniapp/app.zip").toPath(), new File(root, "app.zip").toPath());
        }
        for (String appId : appIds) {
            Files.copy(new File("example/miniapp/app.zip").toPath(), new File(root, appId + ".zip").toPath());
        }
        server = LocalGatewayServer.start(root, 0);
        // The base URL must be set before the SDK starts, so that its Mtop calls reach this local
        // server.
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        if (appIds.length == 0) {
            return;
        }
        // the example's app-info answer, its one app given under each id
        String answer = new String(Files.readAllBytes(new File("example/miniapp", API_FILE).toPath()), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:7001", server.getBaseUrl());
        // start is the index just past '[' and end is just past the last '}', so the substring
        // covers the array's entry from its first '{' to its last '}'. For data {"result":[{E}]}
        // it yields {E}.
        int start = answer.indexOf("[{") + 1;
        int end = answer.lastIndexOf("}]") + 1;
        StringBuilder result = new StringBuilder();
        for (String appId : appIds) {
            // Each copy of the entry gets its package path and app id replaced. For two ids A and
            // B the array becomes [{…A…},{…B…}].
            result.append(result.length() > 0 ? "," : "").append(answer.substring(start, end).replace("/app.zip", "/" + appId + ".zip")
                    .replace(EXAMPLE_ID, appId));
        }
        // The text before '[' and from ']' on is kept, so only the array contents change.
        Files.write(new File(root, API_FILE).toPath(),
                (answer.substring(0, start) + result + answer.substring(end)).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void after() {
        // the containers and the host go away, so that no later test starts from them
        for (ActivityController<? extends Activity> activity : activities) {
            // Activities a test already destroyed are skipped. The others go through pause, stop
            // and destroy in the system's order.
            if (!activity.get().isDestroyed()) {
                activity.pause().stop().destroy();
            }
        }
        server.stop();
        folder.delete();
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    /** How many times the local server was asked for the API. */
    public int getCallCount(String api) {
        return server.getCallCount(api);
    }

    /** A file of the served folder. */
    public File file(String name) {
        return new File(folder.getRoot(), name);
    }

    /** The app's package is no longer served. */
    public void removePackage(String appId) {
        file(appId + ".zip").delete();
    }

    /** Writes the answer of api (or RPC operation type); "BASE" in json stands for the server's address. */
    public void answer(String api, String json) throws IOException {
        // Every occurrence of "BASE" becomes the server's base URL, so answers can name the
        // server's files before its port is known.
        Files.write(file("api/" + api + ".json").toPath(), json.replace("BASE", server.getBaseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    /** The app-info answer holding one entry per app: {"appInfo": ..., "permission": ...} without the braces. */
    public void appInfos(String... entries) throws IOException {
        StringBuilder result = new StringBuilder();
        for (String entry : entries) {
            // Each entry is wrapped in braces after a "success":true field. appInfos(a, b) gives
            // [{"success":true,a},{"success":true,b}].
            result.append(result.length() == 0 ? "" : ",").append("{\"success\":true,").append(entry).append('}');
        }
        answer(AppInfoDefaultRequestClient.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"result\":[" + result + "]}}");
    }

    /** An appInfo entry for appId whose package is file of the folder. */
    public static String appInfo(String appId, String version, String file) {
        // packageUrl keeps the literal BASE prefix; answer() replaces it with the server's address
        // when the answer is written.
        return "\"appInfo\":{\"appId\":\"" + appId + "\",\"version\":\"" + version + "\",\"vhost\":\"https://" + appId
                + ".hybrid.example\",\"packageUrl\":\"BASE/" + file + "\",\"templateConfig\":{}}";
    }

    /** Writes a package as the server gives it, a zip holding one ustar archive of the files (name, content, ...), as name of the folder. */
    public void writePackage(String name, String... files) throws IOException {
        // files is read in (name, content) pairs, so an odd count fails on files[i + 1].
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = files[i + 1].getBytes(StandardCharsets.UTF_8);
            // The ustar header: name at 0, mode at 100, size as 11 octal digits at 124, a zero
            // mtime at 136, type '0' for a regular file at 156, and the "ustar" magic with version
            // "00" at 257 and 263.
            byte[] header = new byte[512];
            put(header, 0, files[i]);
            put(header, 100, "0000644");
            put(header, 124, String.format("%011o", data.length));
            put(header, 136, String.format("%011o", 0));
            header[156] = '0';
            put(header, 257, "ustar");
            put(header, 263, "00");
            // The format sums the header with the checksum field as eight spaces. The six octal
            // digits then overwrite the field's start, and its last two bytes stay spaces.
            put(header, 148, "        ");
            int sum = 0;
            for (byte b : header) {
                // Bytes are added as unsigned values, 0 to 255.
                sum += b & 0xff;
            }
            put(header, 148, String.format("%06o", sum));
            tar.write(header);
            tar.write(data);
            // Pads the content to a 512-byte boundary: 700 bytes gets (512 - 188) % 512 = 324 zero
            // bytes, and 512 or 0 bytes gets none.
            tar.write(new byte[(512 - data.length % 512) % 512]);
        }
        // Two zero blocks mark the end of the archive.
        tar.write(new byte[1024]);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(name)))) {
            // The zip holds the archive as its only entry, app.tar.
            out.putNextEntry(new ZipEntry("app.tar"));
            out.write(tar.toByteArray());
        }
    }

    /**
     * Nothing bounds the text here, so it must fit its field; a name is at most 100 bytes.
     */
    private static void put(byte[] header, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, at, bytes.length);
    }

    /** Inits the SDK as a host does (once) and builds the host activity. */
    public void init() {
        // A second call does nothing, so tests may call init themselves and open() may call it
        // again.
        if (host != null) {
            return;
        }
        // The assertion right after init reads this without waiting, so the callback must have run
        // by the time init returns.
        final AtomicReference<String> init = new AtomicReference<>();
        AlibcTriverSDK.init(RuntimeEnvironment.getApplication(), new AlibcTriverSDK.InitCallback() {
            @Override
            public void onReady() {
                init.set("ready");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                init.set(errorCode);
            }
        });
        assertEquals("ready", init.get());
        // setup takes the host through create, start and resume. It is appended at the end of the
        // list so that it is destroyed last.
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        activities.add(hostController);
        host = hostController.get();
    }

    /** Opens the URL from the host as a host app does, and builds the container activity the program started. */
    public ActivityController<? extends Activity> open(String url) throws Exception {
        init();
        AlibcTriverSDK.openApp(host, Uri.parse(url), new Bundle());
        // The container activity is never started by the SDK itself; it is built from the intent
        // the SDK asked the system to start.
        return startNext();
    }

    /** Opens page of appId and returns the app once the page is shown. */
    public App openApp(String appId, String page) throws Exception {
        // The page value goes into the URL as given, without encoding.
        return app(open("https://m.example.com/app?_ariver_appid=" + appId + "&page=" + page));
    }

    /** Opens appId at pages/index/index and returns the app once the page is shown. */
    public App openApp(String appId) throws Exception {
        return openApp(appId, "pages/index/index");
    }

    /** Builds the activity that the program asked the system to start last. */
    public ActivityController<? extends Activity> startNext() throws Exception {
        // Under Robolectric a start request is only recorded, and this takes the next recorded
        // intent. The assertion fails if none was recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // The class is loaded from the intent's component name and built with that intent, so its
        // extras reach the activity; setup runs it up to resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        // Added at the front, so it is destroyed before activities built earlier.
        activities.add(0, controller);
        return controller;
    }

    /** Keeps an activity the test built, to go away with the containers. */
    public void keep(ActivityController<? extends Activity> activity) {
        activities.add(0, activity);
    }

    /** The app of a container activity, once its first page is shown. */
    public static App app(ActivityController<? extends Activity> container) throws Exception {
        // The container's "record_token" extra selects the app record, and -1 is used when the
        // extra is absent.
        App app = RVMain.getAppRecord(container.get().getIntent().getLongExtra("record_token", -1)).getApp();
        assertNotNull(app);
        // Pumps for up to 20 seconds until a page is active; the assertion after it fails if none
        // appeared.
        for (long end = System.currentTimeMillis() + 20000; app.getActivePage() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(app.getActivePage());
        return app;
    }

    /** The web view of the page's render: its view or one inside it. */
    public static WebView webView(Page page) {
        return find(page.getRender().getView(), WebView.class);
    }

    /** The first view of type in view's tree: view itself or one inside it. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The class's isInstance serves as the predicate, and the result is cast to the type, so a
        // miss returns null.
        return type.cast(find(view, type::isInstance));
    }

    /** The shown text view of view's tree with text. */
    public static TextView shown(View view, String text) {
        // Only a view that is a TextView with exactly this text and that is shown matches; the
        // first such view in the tree is returned.
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown());
    }

    /** The first view of view's tree that matches: view itself or one inside it. */
    public static View find(View view, Predicate<View> matches) {
        // Depth first, checking a view before its children, and returning the first match or null.
        if (matches.test(view)) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group has no
        // children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A JSAPI call to node, answered on the bridge. */
    public static JSONObject call(Node node, String action, JSONObject params) throws Exception {
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        DefaultNativeBridge.call(node, action, params, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject result, boolean keep) {
                // compareAndSet keeps only the first answer, so later callbacks for the same call
                // are ignored.
                response.compareAndSet(null, result);
            }
        });
        // Pumps for up to 20 seconds; if still unanswered, the assertion names the action.
        for (long end = System.currentTimeMillis() + 20000; response.get() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(action + " answered nothing", response.get());
        return response.get();
    }

    /** As call, with params (key, value, ...). */
    public static JSONObject call(Node node, String action, Object... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        // Keys must be Strings, and i + 1 < length drops a trailing key with no value. For
        // example, ("url", u, "x") puts only url.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return call(node, action, params);
    }

    /** The app's worker, once it has loaded the app's scripts. */
    public static V8Worker worker(App app) throws Exception {
        // The engine proxy may not exist yet, so it is polled for up to 20 seconds, as is
        // worker.n() below.
        for (long end = System.currentTimeMillis() + 20000; app.getEngineProxy() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        V8Worker worker = (V8Worker) app.getEngineProxy().getEngineRouter().getWorkerById(null);
        for (long end = System.currentTimeMillis() + 20000; worker.n() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(worker.n());
        // the app's scripts are loaded in one task of the worker's thread: one posted after it runs after them
        CountDownLatch loaded = new CountDownLatch(1);
        // A wait of at most 10 seconds; the assertion fails if the posted task has not run by
        // then.
        worker.getWorkerHandler().post(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        return worker;
    }

    /** Sends a call as the worker script does (a message to native, params as JSON); returns the id its answer comes back under. */
    public static String send(V8Worker worker, String action, String params) {
        // nanoTime makes each id distinct, so answers to separate sends are not confused.
        String callbackId = "test_" + System.nanoTime();
        // params is spliced in unchanged, so it must already be valid JSON text.
        worker.onMessageFromJs("{\"handlerName\":\"" + action + "\",\"data\":" + params + ",\"callbackId\":\"" + callbackId + "\"}");
        // One pass of the main looper runs what the message posted there.
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /** The answer the worker script is given for callbackId. */
    public static JSONObject await(V8Worker worker, String callbackId) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // The scripts are copied into an array before the scan, so scripts added meanwhile do
            // not disturb it. Each is searched for this call's responseId.
            for (String script : worker.m().getScripts().toArray(new String[0])) {
                if (script.contains("\"responseId\":\"" + callbackId + "\"")) {
                    // For a script of the form f({...}), the text between the first '(' and the
                    // final character is parsed, and its responseData is returned.
                    return JSON.parseObject(script.substring(script.indexOf('(') + 1, script.length() - 1)).getJSONObject("responseData");
                }
            }
            // Polls every 20 ms for up to 10 seconds, then fails naming the id.
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + callbackId);
    }

    /** Sends action as the worker script's message to native; the answer is what the worker script is given back. */
    public static JSONObject callFromWorker(V8Worker worker, String action, String params) throws Exception {
        return await(worker, send(worker, action, params));
    }

    /**
     * Runs the tasks posted to the main looper, then sleeps 20 ms so work on other threads can
     * move on before the next check.
     */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
