package com.alibaba.triver.basic.api;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriverSystemInfoBridgeExtensionTest {

    @Test
    public void reportsTheDevice() {
        App app = BridgeTestSupport.app("2021003", RuntimeEnvironment.getApplication(), null);
        JSONObject info = call(app, new TriverSystemInfoBridgeExtension(), "getSystemInfo", params());
        assertEquals("Android", info.getString("platform"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("system"));
        assertTrue(info.getIntValue("screenWidth") > 0);
        assertTrue(info.getIntValue("windowWidth") <= info.getIntValue("screenWidth"));
    }
}
