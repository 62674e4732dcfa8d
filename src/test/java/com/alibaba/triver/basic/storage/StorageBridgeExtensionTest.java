/*
 * Drives the tiny local storage JSAPIs of an opened app: set, get, remove and clear; refusal of an
 * empty key; the size report; and a separate store per plugin domain.
 */
package com.alibaba.triver.basic.storage;

import static com.alibaba.triver.testing.AppStartRule.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void setGetRemoveClear() throws Exception {
        Page page = start.openApp(APP_ID).getActivePage();
        // A successful set answers success as the Boolean true.
        assertEquals(true, call(page, "setTinyLocalStorage", "key", "k", "data", "v").get("success"));
        assertEquals("v", call(page, "getTinyLocalStorage", "key", "k").getString("data"));
        call(page, "removeTinyLocalStorage", "key", "k");
        // A removed key reads back as an empty string under "data", not as a missing field.
        assertEquals("", call(page, "getTinyLocalStorage", "key", "k").getString("data"));
        call(page, "setTinyLocalStorage", "key", "a", "data", "1");
        // clearTinyLocalStorage takes no key and empties the app's whole store, so "a" also reads
        // "".
        call(page, "clearTinyLocalStorage");
        assertEquals("", call(page, "getTinyLocalStorage", "key", "a").getString("data"));
    }

    @Test
    public void emptyKeyIsRefused() throws Exception {
        JSONObject response = call(start.openApp(APP_ID).getActivePage(), "setTinyLocalStorage", "key", "", "data", "v");
        // An empty key is refused with error 2 and the message checked below.
        assertEquals(2, response.getIntValue("error"));
        assertEquals("Key不能为空", response.getString("errorMessage"));
    }

    @Test
    public void infoReportsTheFiveMegabyteLimit() throws Exception {
        Page page = start.openApp(APP_ID).getActivePage();
        call(page, "setTinyLocalStorage", "key", "ab", "data", "cd");
        JSONObject info = call(page, "getTinyLocalStorageInfo");
        assertEquals(5120, info.getIntValue("limitSize"));
        // Trace: key "ab" plus data "cd" make 4, and currentSize reports 4/1024, about 0.0039.
        // limitSize is in the same units, so 5120 stands for five megabytes.
        assertEquals(4 / 1024.0, info.getDoubleValue("currentSize"), 1e-9);
    }

    @Test
    public void pluginDomainGetsItsOwnStorage() throws Exception {
        Page page = start.openApp(APP_ID).getActivePage();
        call(page, "setTinyLocalStorage", "key", "k", "data", "app");
        // The plugin domain write leaves the app's own "app" value in place.
        call(page, "setTinyLocalStorage", "key", "k", "data", "plugin", "__appxDomain", "3000001");
        assertEquals("app", call(page, "getTinyLocalStorage", "key", "k").getString("data"));
        // The domain "appx" reads the app's own store, not a store of its own.
        assertEquals("app", call(page, "getTinyLocalStorage", "key", "k", "__appxDomain", "appx").getString("data"));
        assertEquals("plugin", call(page, "getTinyLocalStorage", "key", "k", "__appxDomain", "3000001").getString("data"));
    }
}
