package com.alibaba.triver.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.point.app.BackKeyDownPoint;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.TriverStartClientProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriverBackKeyDownExtensionTest {

    @Test
    public void backGoesBackThenClosesTheApp() {
        ExtensionManager.register(BackKeyDownPoint.class, new TriverBackKeyDownExtension());
        RVProxy.set(RVClientStarter.class, new TriverStartClientProxy());
        RVMain.startApp(RuntimeEnvironment.getApplication(), "3000000012345678", new Bundle(), new Bundle());
        long token = RVMain.getAppRecord("3000000012345678").getStartToken();
        AppNode app = new AppNode("3000000012345678", token, new Bundle(), new Bundle());
        app.pushPage("https://app.example/index.html#pages/index/index", null, null);
        app.pushPage("https://app.example/index.html#pages/detail/detail", null, null);

        app.backPressed();
        assertEquals(1, app.getChildCount());
        assertEquals("https://app.example/index.html#pages/index/index", app.getActivePage().getPageURI());

        app.backPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isExited());
        assertNull(RVMain.getAppRecord(token));
    }
}
