package com.alibaba.alibctriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/** The start as a host does it, on the example mini-app (example/miniapp) served by the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlibcTriverOpenAppTest {
    private static final String APP_ID = "3000000000000001";
    private static final String VHOST = "https://" + APP_ID + ".hybrid.example";
    private static final String API_FILE = "api/" + AppInfoDefaultRequestClient.API + ".json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalGatewayServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        folder.newFolder("api");
        Files.copy(new File("example/miniapp/app.zip").toPath(), new File(root, "app.zip").toPath());
        Files.copy(new File("example/miniapp", API_FILE).toPath(), new File(root, API_FILE).toPath());
        server = LocalGatewayServer.start(root, 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // the container and host go away, so that no later test starts from them
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void openedAppLoadsItsPageUrlNotTheErrorPage() throws Exception {
        App app = openApp(APP_ID, "pages/index/index");
        assertEquals(VHOST + "/index.html#pages/index/index", loadedUrl(app));
        // its package's app.json was read
        assertEquals(Collections.singletonList("pages/index/index"), app.getData(AppConfigModel.class).getPages());
    }

    @Test
    public void theWorkerImportsThePackagesIndexWorkerJs() throws Exception {
        V8Worker worker = worker(openApp(APP_ID, "pages/index/index"));
        assertEquals(VHOST + "/index.worker.js", worker.getWorkerId());
        assertTrue(worker.n().getScripts().contains(read(new File("example/miniapp/package/index.worker.js"))));
    }

    @Test
    public void aCallFromTheWorkerReachesItsPageWithItsActivity() throws Exception {
        // getNetworkType answers "unknown error" without the page's activity
        JSONObject answer = callFromWorker(worker(openApp(APP_ID, "pages/index/index")), "getNetworkType", new JSONObject());
        assertNull(answer.get("error"));
        assertNotNull(answer.getString("networkType"));
    }

    @Test
    public void aSecondAppOpensTheSameWayWithItsOwnPackageAndPage() throws Exception {
        openApp(APP_ID, "pages/index/index");
        String id = "3000000000000002";
        File root = folder.getRoot();
        String script = "App({});\nPage({ data: { text: 'second' } });\n";
        zipTar(new File(root, "second.zip"), "app.json", "{\"pages\":[\"pages/home/home\"]}", "index.html", "<p>second</p>",
                "index.worker.js", script);
        Files.write(new File(root, API_FILE).toPath(), read(new File(root, API_FILE)).replace(APP_ID, id)
                .replace("/app.zip", "/second.zip").getBytes(StandardCharsets.UTF_8));

        App second = openApp(id, "pages/home/home");
        assertEquals("https://" + id + ".hybrid.example/index.html#pages/home/home", loadedUrl(second));
        assertTrue(worker(second).n().getScripts().contains(script));
    }

    private App openApp(String appId, String page) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        final String[] init = new String[1];
        AlibcTriverSDK.init(application, new AlibcTriverSDK.InitCallback() {
            @Override
            public void onReady() {
                init[0] = "ready";
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                init[0] = errorCode;
            }
        });
        assertEquals("ready", init[0]);
        // opened from a host activity, as a host app does
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        activities.add(hostController);
        Activity host = hostController.get();
        AlibcTriverSDK.openApp(host, Uri.parse("https://m.example.com/app?_ariver_appid=" + appId + "&page=" + page), new Bundle());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        activities.add(0, Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
        App app = RVMain.getAppRecord(started.getLongExtra("record_token", -1)).getApp();
        for (long end = System.currentTimeMillis() + 20000; app.getActivePage() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(app.getActivePage());
        return app;
    }

    /** The url the web view of the app's page was given. */
    private static String loadedUrl(App app) {
        View view = app.getActivePage().getRender().getView();
        while (!(view instanceof WebView) && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return shadowOf((WebView) view).getLastLoadedUrl();
    }

    /** The app's worker, once it has loaded the app's script. */
    private static V8Worker worker(App app) throws Exception {
        V8Worker worker = (V8Worker) app.getEngineProxy().getEngineRouter().getWorkerById(null);
        for (long end = System.currentTimeMillis() + 10000; worker.n() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(worker.n());
        // the app's scripts are loaded in one task of the worker's thread: one posted after it runs after them
        CountDownLatch loaded = new CountDownLatch(1);
        worker.getWorkerHandler().post(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        return worker;
    }

    /** Sends action as the worker script's message to native; the answer is what the worker script is given back. */
    private static JSONObject callFromWorker(V8Worker worker, String action, JSONObject params) throws Exception {
        JSONObject message = new JSONObject();
        message.put("handlerName", action);
        message.put("data", params);
        message.put("callbackId", "test_1");
        worker.onMessageFromJs(message.toJSONString());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            for (String script : worker.m().getScripts()) {
                if (script.contains("\"responseId\":\"test_1\"")) {
                    return JSON.parseObject(script.substring(script.indexOf('(') + 1, script.length() - 1)).getJSONObject("responseData");
                }
            }
            idle();
        }
        throw new AssertionError("no answer to " + action);
    }

    /** A package as the server gives it: a zip holding one tar of the files (name, text, name, text, ...). */
    private static void zipTar(File zip, String... files) throws Exception {
        File dir = new File(zip.getParentFile(), zip.getName() + ".files");
        List<String> command = new ArrayList<>();
        command.add("tar");
        command.add("--format=ustar");
        command.add("-cf");
        command.add(new File(dir, "app.tar").getPath());
        command.add("-C");
        command.add(dir.getPath());
        assertTrue(dir.mkdir());
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
            command.add(files[i]);
        }
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app.tar"));
            out.write(Files.readAllBytes(new File(dir, "app.tar").toPath()));
            out.closeEntry();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
