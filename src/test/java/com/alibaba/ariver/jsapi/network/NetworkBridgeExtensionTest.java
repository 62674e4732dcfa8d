package com.alibaba.ariver.jsapi.network;

import static com.alibaba.triver.basic.BridgeTestSupport.call;
import static com.alibaba.triver.basic.BridgeTestSupport.params;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.BridgeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeExtensionTest {

    @Test
    public void reportsTheActiveNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        App app = BridgeTestSupport.app("2021006", activity, null);
        JSONObject result = call(app, activity, new NetworkBridgeExtension(), "getNetworkType", params());
        assertEquals("WIFI", result.getString("networkType"));
        assertEquals(true, result.getBooleanValue("networkAvailable"));
        assertEquals("network_type:WIFI", result.getString("err_msg"));
    }
}
