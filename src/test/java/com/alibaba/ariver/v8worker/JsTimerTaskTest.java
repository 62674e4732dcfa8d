/*
 * Runs JsTimerTask by hand against a real JsContext and a recording TimerHost, draining the main
 * looper after each run() so that whatever the task posted to the host's Handler executes. The
 * Host counts every message sent through its handler and records each id passed to removeTimer.
 * Together these show how often the callback was scheduled and when a timer handed itself back to
 * the host. A function counts as released once getCallable on it throws.
 */
package com.alibaba.ariver.v8worker;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.js.JsFunction;
import com.alibaba.jsi.standard.js.JsNativeString;
import com.alibaba.jsi.standard.js.JsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsTimerTaskTest {

    /**
     * Records instead of acting. posted counts sendMessageAtTime calls, which post and postDelayed
     * on a Handler both end in. removed keeps the ids in the order they arrive.
     */
    private static class Host implements TimerHost {
        final List<Integer> removed = new ArrayList<>();
        int posted;
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
                posted++;
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };

        @Override
        public Handler getHandler() {
            return handler;
        }

        @Override
        public void removeTimer(int timerId) {
            removed.add(timerId);
        }
    }

    /**
     * A callback with an empty body, so calling it has no effect beyond what the task itself does.
     */
    private static JsFunction function(JsContext ctx) {
        return new JsFunction(ctx, new JsNativeString(ctx, "function(){}", false));
    }

    @Test
    public void oneShotFiresOnceThenIsDone() {
        JsContext ctx = new JsContext("timer");
        Host host = new Host();
        JsFunction fn = function(ctx);
        // Timer id 7, not repeating. That id is the one that must reach removeTimer.
        JsTimerTask task = new JsTimerTask(host, ctx, fn, 7, false);

        task.run();
        ShadowLooper.idleMainLooper();
        task.run();
        ShadowLooper.idleMainLooper();

        // removed from the host once; the second tick finds the function released and does nothing
        assertEquals(1, host.removed.size());
        // The single removal carries the id the task was built with.
        assertEquals(7, (int) host.removed.get(0));
        assertReleased(fn, ctx);
    }

    @Test
    public void repeatingFiresEveryTickUntilCancelled() {
        JsContext ctx = new JsContext("timer");
        Host host = new Host();
        JsFunction fn = function(ctx);
        JsTimerTask task = new JsTimerTask(host, ctx, fn, 8, true);

        for (int i = 0; i < 3; i++) {
            task.run();
            ShadowLooper.idleMainLooper();
        }
        // Three runs give three posts, one per run, and a repeating timer never removes itself.
        // The function's text is still readable, so it has not been released.
        assertEquals(3, host.posted);
        assertTrue(host.removed.isEmpty());
        assertEquals("function(){}", fn.getCallable(ctx).getText(ctx));

        // cancel releases the function without going through removeTimer. The run after it adds no
        // removal.
        task.cancel();
        task.run();
        ShadowLooper.idleMainLooper();
        assertTrue(host.removed.isEmpty());
        assertReleased(fn, ctx);
    }

    @Test
    public void repeatingKeepsFiringAfterACallbackThrows() {
        JsContext ctx = new JsContext("timer");
        final int[] calls = {0};
        // Throws on the first call only. calls counts every attempt, whether it threw or not.
        JsFunction fn = new JsFunction(ctx, new JsNativeString(ctx, "function(){}", false)) {
            @Override
            public JsValue call(JsContext c, JsValue thiz, JsValue[] args) {
                if (calls[0]++ == 0) {
                    throw new IllegalStateException("callback error");
                }
                return super.call(c, thiz, args);
            }
        };
        JsTimerTask task = new JsTimerTask(new Host(), ctx, fn, 10, true);

        for (int i = 0; i < 3; i++) {
            task.run();
            ShadowLooper.idleMainLooper();
        }
        // Three calls means the throw on the first run did not stop the two later runs.
        assertEquals(3, calls[0]);
    }

    /**
     * Passes only when getCallable throws a RuntimeException. Any callable returned fails the
     * test.
     */
    private static void assertReleased(JsFunction fn, JsContext ctx) {
        try {
            fn.getCallable(ctx);
            fail("function still held");
        } catch (RuntimeException expected) {
            // released by the timer
        }
    }

    @Test
    public void disposedContextStopsTheTimer() {
        JsContext ctx = new JsContext("timer");
        Host host = new Host();
        JsTimerTask task = new JsTimerTask(host, ctx, function(ctx), 9, false);
        // The context is disposed before the task ever runs.
        ctx.dispose();

        task.run();
        ShadowLooper.idleMainLooper();

        // With its context gone, the one-shot run posts nothing to the handler and never calls
        // removeTimer.
        assertEquals(0, host.posted);
        assertTrue(host.removed.isEmpty());
    }
}
