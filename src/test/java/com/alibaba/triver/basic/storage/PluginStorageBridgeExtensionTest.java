/*
 * Writes one key under two plugin domains through setPluginStorage and reads each back, then asks
 * with the domain "appx" to see it refused.
 */
package com.alibaba.triver.basic.storage;

import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginStorageBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void pluginsKeepTheirOwnValuesAndAppsAreRefused() throws Exception {
        Page page = start.openApp(APP_ID).getActivePage();
        // __appxDomain picks the storage area. Key "k" holds "one" here and "two" under 3000002
        // without overwriting.
        call(page, "setPluginStorage", "key", "k", "data", "one", "__appxDomain", "3000001");
        call(page, "setPluginStorage", "key", "k", "data", "two", "__appxDomain", "3000002");
        assertEquals("one", call(page, "getPluginStorage", "key", "k", "__appxDomain", "3000001").getString("data"));
        assertEquals("two", call(page, "getPluginStorage", "key", "k", "__appxDomain", "3000002").getString("data"));
        // The "appx" domain is refused with error 2 instead of being given a value.
        assertEquals(2, call(page, "getPluginStorage", "key", "k", "__appxDomain", "appx").getIntValue("error"));
    }
}
