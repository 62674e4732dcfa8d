package com.alibaba.alibctriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.alibcprotocol.business.ParseSclickBusiness;
import com.alibaba.alibcprotocol.business.TBLiteJudgeBusiness;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/** The jobs that ask the server (trade services, resource and plugin preload), from init and an opened app, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlibcTriverServerJobsTest {
    private static final String APP_ID = "3000000000000001";
    private static final String PREFETCH_APP_ID = "3000000000000002";
    private static final String PLUGIN_ID = "5000000000000001";
    private static final String PLUGIN_API = "mtop.taobao.miniapp.dynamic.plugin.get";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalGatewayServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        folder.newFolder("api");
        Files.copy(new File("example/miniapp/app.zip").toPath(), new File(folder.getRoot(), "app.zip").toPath());
        Files.copy(new File("example/miniapp/app.zip").toPath(), new File(folder.getRoot(), "plugin.zip").toPath());
        server = LocalGatewayServer.start(folder.getRoot(), 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        answerAppInfo(APP_ID, "{}");
        answer(AlibcConfigService.API, "{\"misc\":{\"extConfigApi\":\"mtop://alibc.suite.config.get?version=1.0\",\"miniConfJson\":{\"triver_common_config\":{}}}}");
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void suiteConfigIsTheOneTheServerAnswers() throws Exception {
        answer("alibc.suite.config.get", "{\"data\":{\"theme\":\"red\"}}");
        assertEquals("red", call(openApp(), "getAlibcSuiteConfig", new JSONObject()).getString("theme"));
    }

    @Test
    public void applinkKeyAndSclickJumpAskTheServer() throws Exception {
        App app = openApp();
        JSONObject item = JSON.parseObject("{\"itemId\":\"123\"}");
        assertEquals(-1001, (int) call(app, "getApplinkKey", item).getInteger("error"));
        answer(TBLiteJudgeBusiness.API, "{\"data\":\"taobaolite\"}");
        assertEquals("", call(app, "getApplinkKey", item).getString("appType"));

        answer(ParseSclickBusiness.API, "{\"resultList\":[{\"paramMap\":{\"ut\":\"103\"}}]}");
        call(app, "tbJumpNative", JSON.parseObject("{\"url\":\"https://s.click.taobao.com/t?e=1\",\"linkKey\":\"taobao\"}"));
        assertEquals(1, server.getCallCount(ParseSclickBusiness.API));
    }

    @Test
    public void preloadResourceRightAfterInitFetchesAppAndPluginAndDownloadsThePlugin() throws Exception {
        answerPlugin();
        init();
        com.alibaba.triver.open.TriverSDK.preloadResource(RuntimeEnvironment.getApplication(),
                JSON.parseObject("{\"" + APP_ID + "\":[{\"pluginId\":\"" + PLUGIN_ID + "\",\"requireVersion\":\"*\"}]}"));
        final PluginModel plugin = waitFor(new Callable<PluginModel>() {
            @Override
            public PluginModel call() {
                PluginModel model = PluginInfoCenter.getCachedPluginModel(PLUGIN_ID, "*");
                return model != null && RVProxy.get(RVPluginResourceManager.class).isAvailable(Collections.singletonList(model)) ? model : null;
            }
        });
        assertEquals(server.getBaseUrl() + "/plugin.zip", plugin.getPackageUrl());
        assertNotNull(AppInfoStorage.getInstance().getAppInfo(APP_ID, "*"));
    }

    @Test
    public void preloadPluginBatchLoadsThePluginIntoTheApp() throws Exception {
        answerPlugin();
        App app = openApp();
        DefaultNativeBridge.call(app.getActivePage(), "preloadPluginBatch",
                JSON.parseObject("{\"pluginInfos\":[\"" + PLUGIN_ID + "@*\"]}"), new SendToNativeCallback() {
                    @Override
                    public void onCallback(JSONObject result, boolean keep) {
                    }
                });
        waitFor(new Callable<Object>() {
            @Override
            public Object call() {
                return ResourcePackagePool.getInstance().getPackage(PLUGIN_ID);
            }
        });
    }

    @Test
    public void prefetchOfTheAppInfoIsSentAtOpenAndReadByThePage() throws Exception {
        answer("alibc.suite.config.get", "{\"data\":{\"theme\":\"red\"}}");
        Files.write(new File(folder.getRoot(), "data.png").toPath(), new byte[]{1, 2, 3});
        // an app of its own, whose app info no earlier test has kept
        answerAppInfo(PREFETCH_APP_ID, "{\"preloadConfig\":[{\"type\":\"mtop\",\"params\":{\"api\":\"alibc.suite.config.get\",\"version\":\"1.0\","
                + "\"apiParams\":{\"hostAppId\":\"" + PREFETCH_APP_ID + "\"}}},{\"type\":\"http\",\"params\":{\"url\":\"" + server.getBaseUrl() + "/data.png\"}}]}");
        App app = openApp(PREFETCH_APP_ID);
        waitFor(new Callable<Object>() {
            @Override
            public Object call() {
                return server.getCallCount("alibc.suite.config.get") == 1 ? true : null;
            }
        });
        assertEquals("red", call(app, "getAlibcSuiteConfig", new JSONObject()).getString("theme"));
        assertEquals(1, server.getCallCount("alibc.suite.config.get"));
        Files.delete(new File(folder.getRoot(), "data.png").toPath());
        // read as the page's render reads a resource
        Resource image = ExtensionPoint.as(ResourceLoadPoint.class).node(app.getActivePage()).create()
                .load(ResourceLoadContext.newBuilder().originUrl(server.getBaseUrl() + "/data.png").build());
        assertArrayEquals(new byte[]{1, 2, 3}, image.getStream().readAllBytes());
    }

    private void answerAppInfo(String appId, String launchParams) throws Exception {
        answer(AppInfoDefaultRequestClient.API, "{\"result\":[{\"success\":true,\"appInfo\":{\"appId\":\"" + appId + "\",\"version\":\"1.0.0\","
                + "\"vhost\":\"https://" + appId + ".hybrid.example\",\"packageUrl\":\"" + server.getBaseUrl() + "/app.zip\",\"templateConfig\":{}},"
                + "\"containerInfo\":{\"launchParams\":" + launchParams + "}}]}");
    }

    private void answerPlugin() throws Exception {
        answer(PLUGIN_API, "{\"result\":[{\"appId\":\"" + PLUGIN_ID + "\",\"deployVersion\":\"1.0.0\",\"developerVersion\":\"1.0.0\","
                + "\"packageUrl\":\"" + server.getBaseUrl() + "/plugin.zip\"}]}");
    }

    private void answer(String api, String data) throws Exception {
        Files.write(new File(folder.getRoot(), "api/" + api + ".json").toPath(),
                ("{\"ret\":[\"SUCCESS::ok\"],\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void init() {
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
    }

    private App openApp() throws Exception {
        return openApp(APP_ID);
    }

    private App openApp(String appId) throws Exception {
        init();
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        activities.add(hostController);
        Activity host = hostController.get();
        AlibcTriverSDK.openApp(host, Uri.parse("https://m.example.com/app?_ariver_appid=" + appId + "&page=pages/index/index"), new Bundle());
        Intent started = shadowOf(host).getNextStartedActivity();
        activities.add(0, Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
        final App app = RVMain.getAppRecord(started.getLongExtra("record_token", -1)).getApp();
        waitFor(new Callable<Object>() {
            @Override
            public Object call() {
                return app.getActivePage();
            }
        });
        return app;
    }

    private static JSONObject call(App app, String action, JSONObject params) throws Exception {
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        DefaultNativeBridge.call(app.getActivePage(), action, params, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject result, boolean keep) {
                response.set(result);
            }
        });
        return waitFor(new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                return response.get();
            }
        });
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result in 20 s");
    }
}
