/*
 * Checks that PreloadScheduler runs the jobs registered for a point type off the calling thread
 * and keeps their results for the app that asks with its start token. EchoJob returns the point
 * name and the url param, so each result shows which point and params it ran with. CountingJob
 * only counts its runs in a static counter and returns null. Jobs run asynchronously, so
 * waitForResult polls before the results are taken.
 */
package com.alibaba.triver.kit.api.preload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreloadSchedulerTest {

    /**
     * Jobs are registered by class, not by instance, so the run count is kept in a static the test
     * can read.
     */
    static final AtomicInteger closeAppRuns = new AtomicInteger();

    /**
     * A public static class with the implicit no-argument constructor, so it can be built from its
     * Class alone.
     */
    public static class EchoJob implements IPreloadJob<String> {
        @Override
        public String preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
            return pointType + ":" + params.get("url");
        }

        @Override
        public Class<String> getResultClazz() {
            return String.class;
        }

        @Override
        public String getJobName() {
            return "EchoJob";
        }
    }

    public static class CountingJob implements IPreloadJob<Void> {
        @Override
        public Void preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType) {
            closeAppRuns.incrementAndGet();
            return null;
        }

        @Override
        public Class<Void> getResultClazz() {
            // With no result class and a null result, the test expects nothing to be kept under
            // -1.
            return null;
        }

        @Override
        public String getJobName() {
            return "CountingJob";
        }
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 s, and returns the first non-null result or null on
     * timeout. getReadyResult leaves the result in place for the take that follows.
     */
    private static <T> T waitForResult(long token, Class<T> clazz) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T result = PreloadScheduler.getInstance().getReadyResult(token, clazz);
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void jobsOfAPointRunAndTheirResultIsHandedToTheApp() throws Exception {
        PreloadScheduler scheduler = PreloadScheduler.getInstance();
        scheduler.registerPreLoadJob(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, EchoJob.class);
        // The same class is registered twice for one point, yet the succeeded-name list below
        // holds "EchoJob" once.
        scheduler.registerPreLoadJob(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, EchoJob.class);

        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("url", "https://m.example.com/app");
        // The Long start token 42 ties the result to that app, and the url param becomes part of
        // the echo.
        params.put("startToken", 42L);
        scheduler.preLoad(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, params);

        assertEquals("AFTER_PARSE_PACKAGE:https://m.example.com/app", waitForResult(42L, String.class));
        assertEquals("AFTER_PARSE_PACKAGE:https://m.example.com/app",
                scheduler.getAndRemoveReadyResult(42L, String.class));
        // getAndRemoveReadyResult takes the result away, so a second call finds null.
        assertNull(scheduler.getAndRemoveReadyResult(42L, String.class));
        List<String> names = scheduler.getSucceedPreloadName(42L);
        assertEquals(1, names.size());
        assertEquals("EchoJob", names.get(0));
    }

    @Test
    public void resultWithoutStartTokenGoesToTheFirstAppThatAsks() throws Exception {
        PreloadScheduler scheduler = PreloadScheduler.getInstance();
        scheduler.registerPreLoadJob(PreloadScheduler.PointType.PROCESS_CREATE, EchoJob.class);
        scheduler.registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, CountingJob.class);

        // With null params the echo reads "null" for url, and no start token is attached to the
        // result.
        scheduler.preLoad(PreloadScheduler.PointType.PROCESS_CREATE, null);
        assertEquals("PROCESS_CREATE:null", waitForResult(-1L, String.class));
        // A result without a token goes to whichever token asks. -1 sees it, 7 takes it, and 8
        // then finds nothing.
        assertEquals("PROCESS_CREATE:null", scheduler.getAndRemoveReadyResult(7L, String.class));
        assertNull(scheduler.getReadyResult(8L, String.class));

        scheduler.preLoad(PreloadScheduler.PointType.CLOSE_APP, null);
        for (int i = 0; i < 200 && closeAppRuns.get() == 0; i++) {
            Thread.sleep(10);
        }
        // The close-app job must have run exactly once.
        assertTrue(closeAppRuns.get() == 1);
        assertNull(scheduler.getReadyResult(-1L, Void.class));
    }
}
