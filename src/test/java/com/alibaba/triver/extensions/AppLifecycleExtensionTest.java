/*
 * Checks the figures the app lifecycle writes to the log, read back by joining every Robolectric
 * log message with newlines. The worker makes three requests: two to the "data" answer and one
 * that has no answer. Pausing the container must then log a network total of 3 with one error. A
 * page whose load fails, followed by the app exiting, must log one resource error.
 */
package com.alibaba.triver.extensions;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void thePageShownReportsItsRequestsWhenTheUserLeavesAndItsLoadErrorOnExit() throws Exception {
        // Only "data" gets an answer, so the third request is the one expected to fail.
        start.answer("data", "{\"a\":1}");
        ActivityController<? extends Activity> container = start.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index");
        App app = AppStartRule.app(container);
        V8Worker worker = AppStartRule.worker(app);
        for (String file : new String[]{"data", "data", "missing"}) {
            AppStartRule.callFromWorker(worker, "request", "{\"url\":\"" + start.getBaseUrl() + "/api/" + file + ".json\"}");
        }
        // the user leaves the app: the page shown reports its three requests, one of them failed, counted each once
        container.pause();
        // Each key is matched with a leading space and a trailing newline, so that networkSum=3
        // cannot also match a longer value such as 30.
        assertTrue(report(), report().indexOf(" networkSum=3\n") > 0 && report().indexOf(" networkErrSum=1\n") > 0);
        container.resume();
        // and a page whose document the web core can't load
        AppStartRule.callFromWorker(worker, "pushWindow", "{\"url\":\"http://127.0.0.1:1/page.html\"}");
        // Waits up to 10 s for ON_WEBVIEW_ERROR to appear in the log before the app exits.
        for (long end = System.currentTimeMillis() + 10000; report().indexOf("ON_WEBVIEW_ERROR") < 0 && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        app.exit();
        String report = report();
        // the page's error
        assertTrue(report, report.indexOf(" resourceErrSum=1\n") > 0);
    }

    /**
     * Rebuilds the string from the whole log on every call, so each check sees every entry written
     * so far.
     */
    private static String report() {
        StringBuilder report = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            report.append(item.msg).append('\n');
        }
        return report.toString();
    }
}
