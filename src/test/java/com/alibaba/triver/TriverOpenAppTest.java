package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.DefaultConfigServiceImpl;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.triver.container.TriverMainActivity;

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
    public void openAppStartsTheContainerWithAppIdAndParams() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putString("from", "test");
        assertTrue(Triver.openApp(app, Uri.parse("https://m.example.com/app?_ariver_appid=3000000012345678&page=pages/index/index"), params));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TriverMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3000000012345678", started.getStringExtra("record_id"));
        RVAppRecord record = RVMain.getAppRecord(started.getLongExtra("record_token", -1));
        assertNotNull(record);
        assertEquals("test", record.getStartParams().getString("from"));
        assertEquals("pages/index/index", record.getStartParams().getString("page"));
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
