/*
 * A connected Wi-Fi network is set as the active one, then getNetworkType is called from the
 * rule's app worker and its type, availability and message are checked.
 */
package com.alibaba.ariver.jsapi.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void reportsTheActiveNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network with subtype 0, marked available and connected in both the detailed and
        // the plain state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject result = AppStartRule.callFromWorker(AppStartRule.worker(start.openApp(APP_ID)), "getNetworkType", "{}");
        assertEquals("WIFI", result.getString("networkType"));
        assertEquals(true, result.getBooleanValue("networkAvailable"));
        // err_msg is network_type: followed by the same type the call reports.
        assertEquals("network_type:WIFI", result.getString("err_msg"));
    }
}
