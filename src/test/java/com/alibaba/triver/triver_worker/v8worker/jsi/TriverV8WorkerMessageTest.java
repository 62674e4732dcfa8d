/*
 * Starts a TriverV8Worker that has no app attached and sends it one storage read and one toast
 * call through AppStartRule. It checks that the read is answered with empty data, while showToast
 * is only recorded on the worker's TriverJsApiHandler. The worker is destroyed after the test
 * however it ended.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.triver.testing.AppStartRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TriverV8WorkerMessageTest {
    @Rule
    public AppStartRule start = new AppStartRule();

    private TriverV8Worker worker;

    @After
    public void tearDown() {
        // worker is still null if the test failed before creating it.
        if (worker != null) {
            worker.destroy();
        }
    }

    /** A preloaded worker (no app yet) answers storage reads itself and records the other calls for later. */
    @Test
    public void workerWithoutAppAnswersStorageEmptyAndRecordsOtherCalls() throws Exception {
        start.init();
        // made as the app worker preload makes it
        CountDownLatch started = new CountDownLatch(1);
        // With every other argument null the worker has no app. The latch is what the test waits
        // on before it sends any call.
        worker = new TriverV8Worker(null, null, null, null, started);
        // Fails after 10 seconds instead of hanging if the latch is never counted down.
        assertTrue(started.await(10, TimeUnit.SECONDS));

        String read = AppStartRule.send(worker, "getTinyLocalStorage", "{\"key\":\"a\"}");
        AppStartRule.send(worker, "showToast", "{\"content\":\"hi\"}");

        // A read of key "a" is expected to yield the empty string, not null, as its data.
        assertEquals("", AppStartRule.await(worker, read).getString("data"));
        // The recorded names are exactly showToast, so the answered storage read was not recorded.
        assertEquals(Collections.singleton("showToast"), ((TriverJsApiHandler) worker.i()).getRecordedApiNames());
    }
}
