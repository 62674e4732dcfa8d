package com.alibaba.triver.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/**
 * The program's start for the app lifecycle tests: the local server serves the example package (example/miniapp) as
 * each of the given app ids (at <id>.zip) from a temp folder, AlibcTriverSDK is initialised, and apps are opened by URL from a host
 * activity; each container activity the program starts is built as the system would.
 */
public class AppStartRule extends ExternalResource {
    private static final String EXAMPLE_ID = "3000000000000001";
    private static final String API_FILE = "api/" + AppInfoDefaultRequestClient.API + ".json";

    private final TemporaryFolder folder = new TemporaryFolder();
    private final String[] appIds;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private LocalGatewayServer server;
    private Activity host;

    public AppStartRule(String... appIds) {
        this.appIds = appIds;
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        File root = folder.getRoot();
        new File(root, "api").mkdirs();
        for (String appId : appIds) {
            Files.copy(new File("example/miniapp/app.zip").toPath(), new File(root, appId + ".zip").toPath());
        }
        server = LocalGatewayServer.start(root, 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        // the example's app-info answer, its one app given under each id
        String answer = new String(Files.readAllBytes(new File("example/miniapp", API_FILE).toPath()), StandardCharsets.UTF_8)
                .replace("http://127.0.0.1:7001", server.getBaseUrl());
        int start = answer.indexOf("[{") + 1;
        int end = answer.lastIndexOf("}]") + 1;
        StringBuilder result = new StringBuilder();
        for (String appId : appIds) {
            result.append(result.length() > 0 ? "," : "").append(answer.substring(start, end).replace("/app.zip", "/" + appId + ".zip")
                    .replace(EXAMPLE_ID, appId));
        }
        Files.write(new File(root, API_FILE).toPath(),
                (answer.substring(0, start) + result + answer.substring(end)).getBytes(StandardCharsets.UTF_8));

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
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        activities.add(hostController);
        host = hostController.get();
    }

    @Override
    protected void after() {
        // the containers and the host go away, so that no later test starts from them
        for (ActivityController<? extends Activity> activity : activities) {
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

    /** The app's package is no longer served. */
    public void removePackage(String appId) {
        new File(folder.getRoot(), appId + ".zip").delete();
    }

    /** Opens the URL from the host as a host app does, and builds the container activity the program started. */
    public ActivityController<? extends Activity> open(String url) throws Exception {
        AlibcTriverSDK.openApp(host, Uri.parse(url), new Bundle());
        return startNext();
    }

    /** Builds the activity that the program asked the system to start last. */
    public ActivityController<? extends Activity> startNext() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        activities.add(0, controller);
        return controller;
    }

    /** The app of a container activity, once its first page is shown. */
    public static App app(ActivityController<? extends Activity> container) throws Exception {
        App app = ((TriverSubActivity) container.get()).app;
        assertNotNull(app);
        for (long end = System.currentTimeMillis() + 20000; app.getActivePage() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(app.getActivePage());
        return app;
    }

    /** A JSAPI call to node, answered on the bridge. */
    public static JSONObject call(Node node, String action, JSONObject params) throws Exception {
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        DefaultNativeBridge.call(node, action, params, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject result, boolean keep) {
                response.set(result);
            }
        });
        for (long end = System.currentTimeMillis() + 10000; response.get() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertNotNull(response.get());
        return response.get();
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
