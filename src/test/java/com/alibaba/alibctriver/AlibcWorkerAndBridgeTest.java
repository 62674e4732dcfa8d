package com.alibaba.alibctriver;

import static org.junit.Assert.assertTrue;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlibcWorkerAndBridgeTest {
    private static final String APP_ID = "3000000000000001";
    // an app of its own, whose info no earlier open has cached
    private static final String PLUGIN_APP_ID = "3000000000000029";
    private static final String PLUGIN_ID = "2000000000000009";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void withPreloadOnCreatingTheWorkerLoadsTheAppsPluginAgain() throws Exception {
        start.writePackage("plugin.zip", "index.worker.js", "console.log(1);", "plugin.json", "{}");
        start.answer(AppInfoDefaultRequestClient.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"result\":[{\"success\":true,\"appInfo\":"
                + "{\"appId\":\"" + PLUGIN_APP_ID + "\",\"version\":\"1.0.0\",\"vhost\":\"https://" + PLUGIN_APP_ID
                + ".hybrid.example\",\"packageUrl\":\"BASE/" + APP_ID + ".zip\",\"templateConfig\":{},\"plugins\":[{\"appId\":\"" + PLUGIN_ID + "\",\"version\":\"1.0.0\","
                + "\"packageUrl\":\"BASE/plugin.zip\"}]}}]}}");
        start.answer(AlibcConfigService.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"misc\":{\"miniConfJson\":{\"triver_common_config\":"
                + "{\"openPreload\":\"true\",\"preloadDynamicPluginAfterAppStart\":\"true\"}}}}}");
        V8Worker worker = AppStartRule.worker(start.openApp(PLUGIN_APP_ID));
        // the worker is given the plugin's script once with the app's scripts, then again for the preload after the app's start
        for (long end = System.currentTimeMillis() + 10000; Collections.frequency(worker.m().getScripts(), "console.log(1);") < 2
                && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        assertTrue(Collections.frequency(worker.m().getScripts(), "console.log(1);") >= 2);
    }

    @Test
    public void tbJumpNativeWithATmallLinkKeyOpensTmallsDownloadPage() throws Exception {
        App app = start.openApp(APP_ID);
        AppStartRule.callFromWorker(AppStartRule.worker(app), "tbJumpNative",
                "{\"url\":\"https://detail.tmall.com/item.htm?id=1\",\"linkKey\":\"tmall\"}");
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        // no client app to open: the page to download the client asked for
        assertTrue(log.toString(), log.indexOf("https://pages.tmall.com/wow/mit/act/download") >= 0
                && log.indexOf("downloadTaobao") < 0);
    }
}
