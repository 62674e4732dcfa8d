package com.alibaba.triver.extensions;

import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void anExitingPageReportsItsRequestsWithTheFailedOnes() throws Exception {
        start.answer("data", "{\"a\":1}");
        App app = start.openApp(APP_ID);
        V8Worker worker = AppStartRule.worker(app);
        for (String file : new String[]{"data", "data", "missing"}) {
            AppStartRule.callFromWorker(worker, "request", "{\"url\":\"" + start.getBaseUrl() + "/api/" + file + ".json\"}");
        }
        app.exit();
        StringBuilder report = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            report.append(item.msg).append('\n');
        }
        // three requests, one of them failed, counted each once
        assertTrue(report.toString(), report.indexOf(" networkSum=3\n") > 0 && report.indexOf(" networkErrSum=1\n") > 0);
    }
}
