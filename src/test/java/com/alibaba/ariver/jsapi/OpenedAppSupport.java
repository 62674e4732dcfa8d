package com.alibaba.ariver.jsapi;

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
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/**
 * The program's start for JSAPI tests: the local server on a mini-app folder (the example app's package as
 * app.zip, the answer files a test writes), AlibcTriverSDK.init, openApp from a host activity, and JSAPI calls
 * sent into the opened page as the worker sends them.
 */
public class OpenedAppSupport {
    public final File folder;
    public final LocalGatewayServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    public OpenedAppSupport(File folder) throws IOException {
        this.folder = folder;
        new File(folder, "api").mkdirs();
        Files.copy(new File("example/miniapp/app.zip").toPath(), new File(folder, "app.zip").toPath());
        server = LocalGatewayServer.start(folder, 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    /** Writes the answer of api (or RPC operation type); "BASE" in json stands for the server's address. */
    public void answer(String api, String json) throws IOException {
        Files.write(new File(folder, "api/" + api + ".json").toPath(),
                json.replace("BASE", server.getBaseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    /** The app-info answer holding one entry per app: {"appInfo": ..., "permission": ...} without the braces. */
    public void appInfos(String... entries) throws IOException {
        StringBuilder result = new StringBuilder();
        for (String entry : entries) {
            result.append(result.length() == 0 ? "" : ",").append("{\"success\":true,").append(entry).append('}');
        }
        answer("mtop.triver.appinfo.batchget", "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"result\":[" + result + "]}}");
    }

    /** An appInfo entry for appId whose package is file of the folder. */
    public static String appInfo(String appId, String version, String file) {
        return "\"appInfo\":{\"appId\":\"" + appId + "\",\"version\":\"" + version + "\",\"vhost\":\"https://" + appId
                + ".hybrid.example\",\"packageUrl\":\"BASE/" + file + "\",\"templateConfig\":{}}";
    }

    /** Inits the SDK, opens appId and returns its first page. */
    public Page open(String appId) throws Exception {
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
        Activity host = hostController.get();
        AlibcTriverSDK.openApp(host, Uri.parse("https://m.example.com/app?_ariver_appid=" + appId + "&page=pages/index/index"), new Bundle());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        activities.add(0, Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
        App app = RVMain.getAppRecord(started.getLongExtra("record_token", -1)).getApp();
        for (long end = System.currentTimeMillis() + 20000; app.getActivePage() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(app.getActivePage());
        return app.getActivePage();
    }

    /** Sends action with params (key, value, ...) to page and waits for its answer. */
    public static JSONObject call(Page page, String action, Object... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        DefaultNativeBridge.call(page, action, params, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject result, boolean keep) {
                response.compareAndSet(null, result);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; response.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(action + " answered nothing", response.get());
        return response.get();
    }

    /** Closes the container and host activities and stops the server. */
    public void stop() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        server.stop();
    }
}
