package com.alibaba.triver.basic.storage;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageBridgeExtensionTest {
    private final App app = BridgeTestSupport.app("2021001", RuntimeEnvironment.getApplication(), null);
    private final Page page = BridgeTestSupport.page(app);
    private final StorageBridgeExtension storage = new StorageBridgeExtension();

    @Test
    public void setGetRemoveClear() {
        assertEquals(true, call(page, storage, "setTinyLocalStorage", params("key", "k", "data", "v")).get("success"));
        assertEquals("v", call(page, storage, "getTinyLocalStorage", params("key", "k")).getString("data"));
        call(page, storage, "removeTinyLocalStorage", params("key", "k"));
        assertEquals("", call(page, storage, "getTinyLocalStorage", params("key", "k")).getString("data"));
        call(page, storage, "setTinyLocalStorage", params("key", "a", "data", "1"));
        call(page, storage, "clearTinyLocalStorage", params());
        assertEquals("", call(page, storage, "getTinyLocalStorage", params("key", "a")).getString("data"));
    }

    @Test
    public void emptyKeyIsRefused() {
        JSONObject response = call(page, storage, "setTinyLocalStorage", params("key", "", "data", "v"));
        assertEquals(2, response.getIntValue("error"));
        assertEquals("Key不能为空", response.getString("errorMessage"));
    }

    @Test
    public void infoReportsTheFiveMegabyteLimit() {
        call(page, storage, "setTinyLocalStorage", params("key", "ab", "data", "cd"));
        JSONObject info = call(page, storage, "getTinyLocalStorageInfo", params());
        assertEquals(5120, info.getIntValue("limitSize"));
        assertEquals(4 / 1024.0, info.getDoubleValue("currentSize"), 1e-9);
    }

    @Test
    public void pluginDomainGetsItsOwnStorage() {
        call(page, storage, "setTinyLocalStorage", params("key", "k", "data", "app"));
        call(page, storage, "setTinyLocalStorage", params("key", "k", "data", "plugin", "__appxDomain", "3000001"));
        assertEquals("app", call(page, storage, "getTinyLocalStorage", params("key", "k")).getString("data"));
        assertEquals("app", call(page, storage, "getTinyLocalStorage",
                params("key", "k", "__appxDomain", "appx")).getString("data"));
        assertEquals("plugin", call(page, storage, "getTinyLocalStorage",
                params("key", "k", "__appxDomain", "3000001")).getString("data"));
    }
}
