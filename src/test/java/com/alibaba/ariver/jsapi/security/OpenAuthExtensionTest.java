package com.alibaba.ariver.jsapi.security;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpenAuthExtensionTest {

    @Test
    public void getAuthCodeIsRefusedWithoutTheUsersGrant() {
        App app = BridgeTestSupport.app("2021010", RuntimeEnvironment.getApplication(), null);
        app.getStartParams().putString("sessionId", "s1");
        JSONObject result = call(app, new OpenAuthExtension(), "getAuthCode",
                params("appId", "2021010", "scopeNicks", new JSONArray(Arrays.<Object>asList("auth_user"))));
        assertEquals(String.valueOf(result), 11, result.getIntValue("error"));
        assertEquals("用户未授权", result.getString("errorMessage"));
    }
}
