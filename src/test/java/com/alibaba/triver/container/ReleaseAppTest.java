/*
 * Opens three apps one after another with _sub_process=true and releases the second through
 * Triver.releaseApp. The process manager must then forget the second app, and the third app must
 * get the same container class. Order matters here: the first open only leads to a process being
 * pre-launched, and that idle process is what the second app takes.
 */
package com.alibaba.triver.container;

import static com.alibaba.triver.testing.AppStartRule.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.triver.Triver;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReleaseAppTest {
    private static final String FIRST = "3000000000000001";
    private static final String SECOND = "3000000000000002";
    private static final String THIRD = "3000000000000003";

    @Rule
    public AppStartRule start = new AppStartRule(FIRST, SECOND, THIRD);

    @Test
    public void releaseAppOfASubProcessAppFreesItsProcessForTheNextOpen() throws Exception {
        // the first sub-process start finds no process ready, runs in the main process and has one pre-launched
        app(start.open("https://m.example.com/app?_ariver_appid=" + FIRST + "&_sub_process=true"));
        // Waits at most 100 passes for an idle process. Each pass is 100 ms of main-looper time
        // plus 10 ms of real sleep.
        for (int i = 0; i < 100 && AppProcessManager.getInstance().findIdleProcess() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        ActivityController<? extends Activity> second = start.open("https://m.example.com/app?_ariver_appid=" + SECOND + "&_sub_process=true");
        // The second app must be tracked by the process manager under its own start token.
        assertEquals(app(second).getStartToken(), AppProcessManager.getInstance().getStartToken(SECOND));

        assertTrue(Triver.releaseApp(SECOND));
        assertTrue(second.get().isFinishing());
        // Robolectric does not finish activities by itself, so the test runs pause, stop and
        // destroy. After that, -1 shows the manager keeps no token for the app.
        second.pause().stop().destroy();
        assertEquals(-1, AppProcessManager.getInstance().getStartToken(SECOND));
        // the freed process takes the next app
        ActivityController<? extends Activity> third = start.open("https://m.example.com/app?_ariver_appid=" + THIRD + "&_sub_process=true");
        // The same container class is taken as the sign that the released process took the third
        // app.
        assertEquals(second.get().getClass(), third.get().getClass());
    }
}
