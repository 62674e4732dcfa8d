/*
 * Tests run against an app container that AppStartRule sets up, each reaching a different point of
 * it. Each test writes the packages and app infos the rule's local server hands out and opens an
 * app. It then checks one of three things: what reached the app's worker, what the page's resource
 * loader returned, or what a JSAPI call from the worker logged. Two tests cover apps that list one
 * plugin, built by withPlugin. In the first, the served config switches preloading on. In the
 * second, two open apps share the plugin's package.
 */
package com.alibaba.alibctriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlibcWorkerAndBridgeTest {
    private static final String APP_ID = "3000000000000001";
    // an app of its own, whose info no earlier open has cached
    private static final String PLUGIN_APP_ID = "3000000000000029";
    /**
     * The plugin every listing app names; its files are asked for under the __plugins__ path of
     * the asking app's vhost.
     */
    private static final String PLUGIN_ID = "2000000000000009";
    /**
     * Two distinct apps that both list the plugin, so the loader is asked for the same file under
     * two vhosts.
     */
    private static final String FIRST_APP_ID = "3000000000000031";
    private static final String SECOND_APP_ID = "3000000000000032";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void withPreloadOnCreatingTheWorkerLoadsTheAppsPluginAgain() throws Exception {
        // The plugin package holds one worker script and an empty plugin.json; the script's text
        // is what the worker test counts.
        start.writePackage("plugin.zip", "index.worker.js", "console.log(1);", "plugin.json", "{}");
        start.appInfos(withPlugin(PLUGIN_APP_ID));
        // Registered before the app opens, so the config request made during the start gets this
        // answer with both preload flags set to true.
        start.answer(AlibcConfigService.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"misc\":{\"miniConfJson\":{\"triver_common_config\":"
                + "{\"openPreload\":\"true\",\"preloadDynamicPluginAfterAppStart\":\"true\"}}}}}");
        V8Worker worker = AppStartRule.worker(start.openApp(PLUGIN_APP_ID));
        // the worker is given the plugin's script once with the app's scripts, then again for the preload after the app's start
        for (long end = System.currentTimeMillis() + 10000; Collections.frequency(worker.m().getScripts(), "console.log(1);") < 2
                && System.currentTimeMillis() < end; ) {
            // Each idle lets queued work run; the loop ends once the script is counted twice or
            // after 10 s, and the assert below then reports the result.
            AppStartRule.idle();
        }
        // At least two, not exactly two, so a further load of the same script does not fail the
        // test.
        assertTrue(Collections.frequency(worker.m().getScripts(), "console.log(1);") >= 2);
    }

    @Test
    public void twoOpenAppsListingOnePluginEachReadItsFilesUnderTheirOwnVhost() throws Exception {
        start.writePackage("plugin.zip", "index.worker.js", "console.log(1);", "plugin.json", "{}");
        // Both infos are served at once; withPlugin gives each app the same plugin entry and the
        // same package.
        start.appInfos(withPlugin(FIRST_APP_ID), withPlugin(SECOND_APP_ID));
        App first = start.openApp(FIRST_APP_ID);
        App second = start.openApp(SECOND_APP_ID);
        // The origin url is built from each app's own id, so a loader that resolved plugin files
        // only for the first app would fail the second round.
        for (App app : new App[]{first, second}) {
            // as the app's page asks for the plugin's file
            Resource script = ExtensionPoint.as(ResourceLoadPoint.class).node(app.getActivePage()).create().load(ResourceLoadContext.newBuilder()
                    .originUrl("https://" + app.getAppId() + ".hybrid.example/__plugins__/" + PLUGIN_ID + "/index.worker.js").build());
            // A missing resource becomes a null string rather than a NullPointerException, so the
            // failure message names the app.
            assertEquals(app.getAppId(), "console.log(1);", script == null ? null : new String(script.getBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The app-info entry of appId (the example's package) listing the plugin. */
    private String withPlugin(String appId) {
        // Takes the rule's info for appId, which points at APP_ID's package, and swaps its final
        // brace for a plugins array plus a brace. The pattern }$ only matches a brace that ends
        // the string, so an info without one would be returned unchanged.
        return AppStartRule.appInfo(appId, "1.0.0", APP_ID + ".zip").replaceFirst("}$", ",\"plugins\":[{\"appId\":\"" + PLUGIN_ID
                + "\",\"version\":\"1.0.0\",\"packageUrl\":\"BASE/plugin.zip\"}]}");
    }

    @Test
    public void tbJumpNativeWithATmallLinkKeyOpensTmallsDownloadPage() throws Exception {
        App app = start.openApp(APP_ID);
        AppStartRule.callFromWorker(AppStartRule.worker(app), "tbJumpNative",
                "{\"url\":\"https://detail.tmall.com/item.htm?id=1\",\"linkKey\":\"tmall\"}");
        // Joins every log message, one per line, since the address the call opened is read from
        // the log.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        // no client app to open: the page to download the client asked for
        assertTrue(log.toString(), log.indexOf("https://pages.tmall.com/wow/mit/act/download") >= 0
                && log.indexOf("downloadTaobao") < 0);
    }
}
