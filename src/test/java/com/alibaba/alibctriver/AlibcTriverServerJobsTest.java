/*
 * Drives the jobs that reach the server through the rule's local server. Each test registers
 * canned answers by API name, then opens an app or calls init and preload, and polls until the
 * background work leaves its mark. setUp copies the app package as the plugin package and gives
 * every test the app info and the suite config answer. waitFor runs the main looper between polls,
 * since tasks posted there would otherwise never run under Robolectric.
 */
package com.alibaba.alibctriver;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The jobs that ask the server (trade services, resource and plugin preload), from init and an opened app, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlibcTriverServerJobsTest {
    private static final String APP_ID = "3000000000000001";
    private static final String PREFETCH_APP_ID = "3000000000000002";
    private static final String PLUGIN_ID = "5000000000000001";
    /**
     * The plugin answer is registered under this API name; its response lists the plugin together
     * with a package URL on the local server.
     */
    private static final String PLUGIN_API = "mtop.taobao.miniapp.dynamic.plugin.get";

    @Rule
    public AppStartRule start = new AppStartRule();

    @Before
    public void setUp() throws Exception {
        // The plugin package is a byte copy of the app package, downloaded from its own URL.
        Files.copy(start.file("app.zip").toPath(), start.file("plugin.zip").toPath());
        answerAppInfo(APP_ID, "{}");
        // The suite config answer names a second config API, which individual tests answer
        // themselves when they need it.
        answer(AlibcConfigService.API, "{\"misc\":{\"extConfigApi\":\"mtop://alibc.suite.config.get?version=1.0\",\"miniConfJson\":{\"triver_common_config\":{}}}}");
    }

    @Test
    public void suiteConfigIsTheOneTheServerAnswers() throws Exception {
        answer("alibc.suite.config.get", "{\"data\":{\"theme\":\"red\"}}");
        // The theme comes straight from the data the server returned for that second API.
        assertEquals("red", call(start.openApp(APP_ID).getActivePage(), "getAlibcSuiteConfig", new JSONObject()).getString("theme"));
    }

    @Test
    public void applinkKeyAndSclickJumpAskTheServer() throws Exception {
        App app = start.openApp(APP_ID);
        JSONObject item = JSON.parseObject("{\"itemId\":\"123\"}");
        // Before any lite-judge answer is registered, getApplinkKey reports error -1001.
        assertEquals(-1001, (int) call(app.getActivePage(), "getApplinkKey", item).getInteger("error"));
        answer(TBLiteJudgeBusiness.API, "{\"data\":\"taobaolite\"}");
        // Once the answer is registered, the reply carries an empty appType.
        assertEquals("", call(app.getActivePage(), "getApplinkKey", item).getString("appType"));

        answer(ParseSclickBusiness.API, "{\"resultList\":[{\"paramMap\":{\"ut\":\"103\"}}]}");
        call(app.getActivePage(), "tbJumpNative", JSON.parseObject("{\"url\":\"https://s.click.taobao.com/t?e=1\",\"linkKey\":\"taobao\"}"));
        // Only the server call is counted; the jump's own result is not checked.
        assertEquals(1, start.getCallCount(ParseSclickBusiness.API));
    }

    @Test
    public void preloadResourceRightAfterInitFetchesAppAndPluginAndDownloadsThePlugin() throws Exception {
        answerPlugin();
        start.init();
        // preloadResource runs right after init with a map from app id to the plugins it requires,
        // here one plugin at any version.
        com.alibaba.triver.open.TriverSDK.preloadResource(RuntimeEnvironment.getApplication(),
                JSON.parseObject("{\"" + APP_ID + "\":[{\"pluginId\":\"" + PLUGIN_ID + "\",\"requireVersion\":\"*\"}]}"));
        // Waits until the plugin model is cached and the resource manager reports its package as
        // available.
        final PluginModel plugin = waitFor(new Callable<PluginModel>() {
            @Override
            public PluginModel call() {
                PluginModel model = PluginInfoCenter.getCachedPluginModel(PLUGIN_ID, "*");
                return model != null && RVProxy.get(RVPluginResourceManager.class).isAvailable(Collections.singletonList(model)) ? model : null;
            }
        });
        // The package URL must be the one from the plugin answer, which shows the model came from
        // the server.
        assertEquals(start.getBaseUrl() + "/plugin.zip", plugin.getPackageUrl());
        // The app info was fetched as well and stored under any version.
        assertNotNull(AppInfoStorage.getInstance().getAppInfo(APP_ID, "*"));
    }

    @Test
    public void preloadPluginBatchLoadsThePluginIntoTheApp() throws Exception {
        answerPlugin();
        App app = start.openApp(APP_ID);
        // The callback ignores the reply; success is judged by the package appearing in the pool.
        DefaultNativeBridge.call(app.getActivePage(), "preloadPluginBatch",
                JSON.parseObject("{\"pluginInfos\":[\"" + PLUGIN_ID + "@*\"]}"), new SendToNativeCallback() {
                    @Override
                    public void onCallback(JSONObject result, boolean keep) {
                    }
                });
        // The returned value is discarded; waitFor throwing after 20 seconds is the failure.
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
        Files.write(start.file("data.png").toPath(), new byte[]{1, 2, 3});
        // an app of its own, whose app info no earlier test has kept
        answerAppInfo(PREFETCH_APP_ID, "{\"preloadConfig\":[{\"type\":\"mtop\",\"params\":{\"api\":\"alibc.suite.config.get\",\"version\":\"1.0\","
                + "\"apiParams\":{\"hostAppId\":\"" + PREFETCH_APP_ID + "\"}}},{\"type\":\"http\",\"params\":{\"url\":\"" + start.getBaseUrl() + "/data.png\"}}]}");
        // Opening the app starts both prefetches listed in its preloadConfig: the suite config API
        // and the image over HTTP.
        App app = start.openApp(PREFETCH_APP_ID);
        waitFor(new Callable<Object>() {
            @Override
            public Object call() {
                // Returning null keeps the poll going, and true ends it once the server has seen
                // exactly one call.
                return start.getCallCount("alibc.suite.config.get") == 1 ? true : null;
            }
        });
        // The page reads the prefetched value, and the count staying at 1 shows that it made no
        // second request.
        assertEquals("red", call(app.getActivePage(), "getAlibcSuiteConfig", new JSONObject()).getString("theme"));
        assertEquals(1, start.getCallCount("alibc.suite.config.get"));
        // Deleting the file before the read shows that the bytes come from the prefetch, not from
        // a fresh download.
        Files.delete(start.file("data.png").toPath());
        // read as the page's render reads a resource
        Resource image = ExtensionPoint.as(ResourceLoadPoint.class).node(app.getActivePage()).create()
                .load(ResourceLoadContext.newBuilder().originUrl(start.getBaseUrl() + "/data.png").build());
        // InputStream.readAllBytes requires Java 9 or later in the test JVM.
        assertArrayEquals(new byte[]{1, 2, 3}, image.getStream().readAllBytes());
    }

    private void answerAppInfo(String appId, String launchParams) throws Exception {
        // The launch params are spliced in as raw JSON after the app info text that the rule
        // builds.
        start.appInfos(appInfo(appId, "1.0.0", "app.zip") + ",\"containerInfo\":{\"launchParams\":" + launchParams + "}");
    }

    private void answerPlugin() throws Exception {
        answer(PLUGIN_API, "{\"result\":[{\"appId\":\"" + PLUGIN_ID + "\",\"deployVersion\":\"1.0.0\",\"developerVersion\":\"1.0.0\","
                + "\"packageUrl\":\"" + start.getBaseUrl() + "/plugin.zip\"}]}");
    }

    private void answer(String api, String data) throws Exception {
        // Every answer here wraps its data in the same success envelope, with ret "SUCCESS::ok".
        start.answer(api, "{\"ret\":[\"SUCCESS::ok\"],\"data\":" + data + "}");
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        // Polls every 20 ms for up to 20 seconds, and each poll first runs whatever is pending on
        // the main looper.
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
