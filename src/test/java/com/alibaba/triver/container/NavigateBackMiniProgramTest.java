/*
 * Checks the round trip between two apps. The caller runs navigateToMiniProgram to the callee, and
 * the callee answers with navigateBackMiniProgram carrying a param object. Robolectric records
 * started activities instead of launching them, so the test starts the callee's container with
 * startNext. It then completes the return by handing the recorded restart intent to the first
 * controller's newIntent. The caller must still be alive afterwards and must find the callee's
 * data in its start params.
 */
package com.alibaba.triver.container;

import static com.alibaba.triver.testing.AppStartRule.app;
import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigateBackMiniProgramTest {
    private static final String CALLER = "3000000000000001";
    private static final String CALLEE = "3000000000000002";

    @Rule
    public AppStartRule start = new AppStartRule(CALLER, CALLEE);

    @Test
    public void navigateBackMiniProgramBringsTheCallingAppBackWithTheData() throws Exception {
        ActivityController<? extends Activity> first = start.open("https://m.example.com/app?_ariver_appid=" + CALLER + "&page=pages/index/index");
        App caller = app(first);
        JSONObject to = new JSONObject();
        to.put("appId", CALLEE);
        assertEquals(Boolean.TRUE, call(caller.getActivePage(), "navigateToMiniProgram", to).get("success"));
        // startNext brings up the activity the navigate call asked for, and the app opened there
        // must be the callee.
        App callee = app(start.startNext());
        assertEquals(CALLEE, callee.getAppId());

        JSONObject back = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("from", CALLEE);
        // The data is sent under "param". The test expects its "from" key to reach the caller's
        // start params.
        back.put("param", data);
        assertEquals(Boolean.TRUE, call(callee.getActivePage(), "navigateBackMiniProgram", back).get("success"));
        // The callee has already exited when the call returns, before the caller is brought back.
        assertTrue(callee.isExited());
        // the system brings the caller's container back with the intent the program started
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next started activity must be the same container class as the caller's.
        assertEquals(first.get().getClass().getName(), restart.getComponent().getClassName());
        // The intent goes to the first container, which is still alive. Its app record must be
        // resumed, not exited.
        first.newIntent(restart);
        assertFalse(caller.isExited());
        assertEquals(CALLEE, caller.getStartParams().getString("from"));
    }
}
