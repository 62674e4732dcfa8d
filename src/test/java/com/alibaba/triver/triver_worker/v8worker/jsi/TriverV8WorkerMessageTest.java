package com.alibaba.triver.triver_worker.v8worker.jsi;

import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TriverV8WorkerMessageTest {
    private TriverV8Worker worker;

    @After
    public void tearDown() {
        if (worker != null) {
            worker.destroy();
        }
    }

    /** A preloaded worker (no app yet) answers storage reads itself and records the other calls for later. */
    @Test
    public void workerWithoutAppAnswersStorageEmptyAndRecordsOtherCalls() throws Exception {
        final BlockingQueue<JSONObject> posted = new LinkedBlockingQueue<>();
        worker = new TriverV8Worker(null, "test-agent", null, null, null) {
            @Override
            public void sendJsonToWorker(JSONObject message, SendToWorkerCallback callback) {
                posted.add(message);
            }
        };

        worker.onMessageFromJs("{\"handlerName\":\"getTinyLocalStorage\",\"data\":{\"key\":\"a\"},\"callbackId\":\"cb_1\"}");
        worker.onMessageFromJs("{\"handlerName\":\"showToast\",\"data\":{\"content\":\"hi\"},\"callbackId\":\"cb_2\"}");

        JSONObject reply = posted.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("", reply.getJSONObject("responseData").getString("data"));
        assertEquals(Collections.singleton("showToast"), ((TriverJsApiHandler) worker.i()).getRecordedApiNames());
    }
}
