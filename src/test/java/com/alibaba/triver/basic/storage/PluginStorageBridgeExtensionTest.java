package com.alibaba.triver.basic.storage;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginStorageBridgeExtensionTest {

    @Test
    public void pluginsKeepTheirOwnValuesAndAppsAreRefused() {
        Page page = BridgeTestSupport.page(BridgeTestSupport.app("2021002", RuntimeEnvironment.getApplication(), null));
        PluginStorageBridgeExtension storage = new PluginStorageBridgeExtension();
        call(page, storage, "setPluginStorage", params("key", "k", "data", "one", "__appxDomain", "3000001"));
        call(page, storage, "setPluginStorage", params("key", "k", "data", "two", "__appxDomain", "3000002"));
        assertEquals("one", call(page, storage, "getPluginStorage",
                params("key", "k", "__appxDomain", "3000001")).getString("data"));
        assertEquals("two", call(page, storage, "getPluginStorage",
                params("key", "k", "__appxDomain", "3000002")).getString("data"));
        assertEquals(2, call(page, storage, "getPluginStorage",
                params("key", "k", "__appxDomain", "appx")).getIntValue("error"));
    }
}
