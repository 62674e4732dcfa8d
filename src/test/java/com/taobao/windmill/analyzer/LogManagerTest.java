/*
 * Exercises LogManager's per-app sessions. A session created for an app id gives every log emitted
 * under that id the session's trace id and added options. It moves with the session when renamed
 * and ends once the session is removed. The receiver adds each LogModel it is handed to received,
 * which is cleared before each check.
 */
package com.taobao.windmill.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    private final List<LogModel> received = new ArrayList<>();

    @Test
    public void sessionCarriesTraceAndOptionsAndFollowsRename() {
        LogManager.createSession("app1", "app1", "trace-");
        // A second createSession for app1 with another prefix. The later assertions still expect
        // "trace-", so the first session is the one kept.
        LogManager.createSession("app1", "other", "ignored-");
        LogManager.addReceiver("app1", (level, model, monitor) -> received.add(model));
        LogManager.addOption("app1", "appType", "tiny");
        // Cleared after setup so that only the logs emitted below are counted.
        received.clear();

        LogManager.LogEmitter.log("app1", "start", "TAG", LogStatus.NORMAL, null);
        assertEquals(1, received.size());
        assertEquals("trace-", received.get(0).traceId);
        assertEquals("tiny", received.get(0).appType);
        // newTraceId takes the session's "trace-" prefix; once the session is removed it no longer
        // does.
        assertTrue(LogManager.newTraceId("app1").startsWith("trace-"));

        // After the rename, logs under app1 reach no receiver while logs under app2 still carry
        // "trace-", so the receiver and trace id go with the session.
        LogManager.renameSession("app1", "app2");
        received.clear();
        LogManager.LogEmitter.log("app1", "start", "TAG", LogStatus.NORMAL, null);
        assertTrue(received.isEmpty());
        LogManager.LogEmitter.log("app2", "start", "TAG", LogStatus.NORMAL, null);
        assertEquals("trace-", received.get(0).traceId);

        LogManager.removeSession("app2");
        received.clear();
        LogManager.LogEmitter.log("app2", "start", "TAG", LogStatus.NORMAL, null);
        assertTrue(received.isEmpty());
        assertFalse(LogManager.newTraceId("app2").startsWith("trace-"));
    }
}
