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

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.api.embedview.EmbedViewManager;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.embed.video.fullscreenvideo.TriverEmbedVideoView;
import com.alibaba.triver.embed.webview.WebViewEmbedView;
import com.alibaba.triver.triver_render.view.input.InputEmbedView;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/** The start as a host does it, on the example mini-app (example/miniapp) served by the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlibcTriverOpenAppTest {
    private static final String APP_ID = "3000000000000001";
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
        server = LocalGatewayServer.start(root, 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        String appInfo = new String(Files.readAllBytes(new File("example/miniapp", API_FILE).toPath()), StandardCharsets.UTF_8);
        Files.write(new File(root, API_FILE).toPath(), appInfo.replace("http://127.0.0.1:7001", server.getBaseUrl()).getBytes(StandardCharsets.UTF_8));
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
    public void openAppOpensTheServedAppToItsFirstPage() throws Exception {
        App app = openApp();
        assertEquals(APP_ID, app.getAppId());
        assertNotNull(app.getActivePage());
        assertEquals("https://" + APP_ID + ".hybrid.example/index.html#pages/index/index", app.getActivePage().getPageURI());
    }

    @Test
    public void storageSetThenGetInTheOpenedAppAnswersTheStoredValue() throws Exception {
        Node page = openApp().getActivePage();
        assertNotNull(page);
        JSONObject params = new JSONObject();
        params.put("key", "greeting");
        params.put("data", "hello");
        assertEquals(Boolean.TRUE, call(page, "setTinyLocalStorage", params).get("success"));
        params.remove("data");
        assertEquals("hello", call(page, "getTinyLocalStorage", params).get("data"));
    }

    @Test
    public void nbComponentRenderMakesThePageEmbeddedViewsThatMessagesReach() throws Exception {
        Page page = openApp().getActivePage();
        for (String type : new String[]{"input", "video", "web-view"}) {
            call(page, "NBComponent.render", JSON.parseObject("{\"element\":\"" + type + "-1\",\"type\":\"" + type + "\",\"props\":{}}"));
        }
        EmbedViewManager views = page.getPageContext().getEmbedViewManager();
        assertTrue(views.findViewById("input-1") instanceof InputEmbedView);
        assertTrue(views.findViewById("video-1") instanceof TriverEmbedVideoView);
        assertTrue(views.findViewById("web-view-1") instanceof WebViewEmbedView);
        // the input answers the message itself
        assertEquals("true", call(page, "NBComponent.sendMessage", JSON.parseObject("{\"element\":\"input-1\",\"actionType\":\"blur\"}")).get("success"));
    }

    @Test
    public void nbComponentRenderWithoutATypeMakesNoViewAndAnswersAnError() throws Exception {
        Page page = openApp().getActivePage();
        assertNotNull(call(page, "NBComponent.render", JSON.parseObject("{\"element\":\"x\",\"props\":{}}")).get("error"));
        assertNull(page.getPageContext().getEmbedViewManager().findViewById("x"));
    }

    private App openApp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        final AtomicReference<String> init = new AtomicReference<>();
        AlibcTriverSDK.init(application, new AlibcTriverSDK.InitCallback() {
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
        // opened from a host activity, as a host app does
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        activities.add(hostController);
        Activity host = hostController.get();
        AlibcTriverSDK.openApp(host, Uri.parse("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index"), new Bundle());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        activities.add(0, Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
        App app = RVMain.getAppRecord(started.getLongExtra("record_token", -1)).getApp();
        for (long end = System.currentTimeMillis() + 20000; app.getActivePage() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return app;
    }

    private static JSONObject call(Node node, String action, JSONObject params) throws Exception {
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        DefaultNativeBridge.call(node, action, params, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject result, boolean keep) {
                response.set(result);
            }
        });
        for (long end = System.currentTimeMillis() + 10000; response.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(response.get());
        return response.get();
    }
}
