/*
 * Checks how TriverEventCenter delivers events by thread mode. Recorder notes the thread and param
 * of its call and counts down a latch, so tests can see both where a listener ran and whether it
 * ran at all. UI_THREAD sent from the main thread runs inline, UI_POSTING is queued on the main
 * looper, and BACKGROUND runs on a thread named TriverEventCenter-BG. tearDown calls destroyed so
 * that registrations from one test do not reach the next.
 */
package com.alibaba.triver.kit.api.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriverEventCenterTest {

    private static class Recorder implements EventListener {
        final ThreadMode mode;
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final AtomicReference<Object> param = new AtomicReference<>();
        /**
         * The latch starts at 1, so a count of 0 means onEvent has run.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        Recorder(ThreadMode mode) {
            this.mode = mode;
        }

        @Override
        public boolean onEvent(Event event) {
            thread.set(Thread.currentThread());
            param.set(event.getParam());
            latch.countDown();
            return true;
        }

        @Override
        public ThreadMode getThreadMode() {
            return mode;
        }
    }

    @After
    public void tearDown() {
        TriverEventCenter.destroyed();
    }

    @Test
    public void uiEventsReachListenersOnTheMainThread() {
        Recorder inline = new Recorder(ThreadMode.UI_THREAD);
        assertTrue(TriverEventCenter.registerEeventListener(SimpleEvent.obtain("favor"), inline));
        // Registering the same listener for the same event a second time returns false.
        assertFalse(TriverEventCenter.registerEeventListener(SimpleEvent.obtain("favor"), inline));

        TriverEventCenter.sendEvent(SimpleEvent.obtain("favor", "on", ThreadMode.UI_THREAD));
        // The test runs on the main thread, and the UI_THREAD listener has already run by the time
        // sendEvent returns.
        assertSame(Looper.getMainLooper().getThread(), inline.thread.get());
        assertEquals("on", inline.param.get());

        Recorder posted = new Recorder(ThreadMode.UI_POSTING);
        TriverEventCenter.registerEeventListener(SimpleEvent.obtain("share"), posted);
        TriverEventCenter.sendEvent(SimpleEvent.obtain("share", "x", ThreadMode.UI_POSTING));
        // The count is still 1: the posted delivery waits until the main looper is idled.
        assertEquals(1, posted.latch.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), posted.thread.get());
    }

    @Test
    public void backgroundEventsAndModelessListenersRunOffTheMainThread() throws Exception {
        // This listener asks for UI_THREAD, but the event is sent as BACKGROUND and it runs on the
        // background thread, so the event's mode decides.
        Recorder background = new Recorder(ThreadMode.UI_THREAD);
        // A null mode is accepted; such a listener only has to run off the main thread.
        Recorder modeless = new Recorder(null);
        TriverEventCenter.registerEeventListener(SimpleEvent.obtain("close"), background);
        TriverEventCenter.registerEeventListener(SimpleEvent.obtain("close"), modeless);

        TriverEventCenter.sendEvent(SimpleEvent.obtain("close", 1, ThreadMode.BACKGROUND));
        assertTrue(background.latch.await(5, TimeUnit.SECONDS));
        assertTrue(modeless.latch.await(5, TimeUnit.SECONDS));
        assertEquals("TriverEventCenter-BG", background.thread.get().getName());
        assertNotSame(Looper.getMainLooper().getThread(), modeless.thread.get());

        TriverEventCenter.removeEventListener("close", modeless);
        Recorder other = new Recorder(ThreadMode.BACKGROUND);
        TriverEventCenter.registerEeventListener(SimpleEvent.obtain("other"), other);
        TriverEventCenter.sendEvent(SimpleEvent.obtain("close", 2, ThreadMode.BACKGROUND));
        // "other" is never sent, so its latch stays at 1 through the 200 ms wait; a "close" event
        // does not reach listeners of another name.
        assertFalse(other.latch.await(200, TimeUnit.MILLISECONDS));
    }
}
