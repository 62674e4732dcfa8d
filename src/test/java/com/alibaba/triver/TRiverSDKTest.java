package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.taobao.windvane.WindVaneSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TRiverSDKTest {

    @Test
    public void initRunsOnceAndReportsItsResultOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WindVaneSDK.init(app);
        final AtomicInteger results = new AtomicInteger();
        final AtomicInteger successes = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        TRiverSDK.InitListener listener = new TRiverSDK.InitListener() {
            @Override
            public void onSuccess() {
                successes.incrementAndGet();
                results.incrementAndGet();
                done.countDown();
            }

            @Override
            public void onFailure() {
                results.incrementAndGet();
                done.countDown();
            }
        };
        TRiverSDK.init(app, false, listener);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.get());
        assertEquals(1, successes.get());

        TRiverSDK.init(app, false, new TRiverSDK.InitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
        assertEquals(1, results.get());
    }
}
