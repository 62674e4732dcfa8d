package com.alibaba.triver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.DefaultConfigServiceImpl;
import com.alibaba.ariver.kernel.common.service.RVConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriverOpenAppTest {

    @Test
    public void openAppWithoutAppIdFails() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(Triver.openApp(app, Uri.parse("https://m.example.com/app?page=pages/index/index"), null));
    }

    @Test
    public void releaseAppEndsTheRecordOfASubProcessApp() {
        Application app = RuntimeEnvironment.getApplication();
        // a cold sub process is used, not the main-process fallback
        RVConfigService config = new DefaultConfigServiceImpl();
        config.putConfigCache("enableUseMainProcessWhenSubProcessNotReady", "false");
        RVProxy.set(RVConfigService.class, config);
        assertTrue(Triver.openApp(app, Uri.parse("https://m.example.com/app?_ariver_appid=3000000087654321&_sub_process=true"), null));
        long token = shadowOf(app).getNextStartedActivity().getLongExtra("record_token", -1);
        assertNotNull(RVMain.getAppRecord(token));

        assertTrue(Triver.releaseApp("3000000087654321"));
        assertNull(RVMain.getAppRecord(token));
    }
}
