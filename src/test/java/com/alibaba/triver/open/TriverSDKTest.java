package com.alibaba.triver.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alibaba.triver.open.container.OpenEmbedViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriverSDKTest {

    private static final Uri APP_URL = Uri.parse("https://m.example.com/app?_ariver_appid=3000000012345678&page=pages/index/index");

    private final List<String> calls = new ArrayList<>();

    @Before
    public void resetInit() throws Exception {
        Field field = TriverSDK.class.getDeclaredField("sInit");
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    @Test
    public void renderAppReportsToItsCallback() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> failures = new ArrayList<>();
        TriverRenderCallback callback = new TriverRenderCallback() {
            @Override
            public void onSuccess(OpenEmbedViewHolder embedViewHolder) {
                calls.add("view");
            }

            @Override
            public void onFailure(String errCode, String errContent) {
                failures.add(errCode);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public int getWidth() {
                return 300;
            }

            @Override
            public int getHeight() {
                return 200;
            }
        };
        TriverSDK.renderApp(activity, APP_URL, new Bundle(), callback);
        assertEquals("AC_INIT_FAILED", failures.get(0));

        // No app info server answers this app, so its prepare fails and the host hears of it.
        TriverSDK.init(activity.getApplication(), recordingResult());
        TriverSDK.renderApp(activity, APP_URL, new Bundle(), callback);
        long deadline = System.currentTimeMillis() + 20000;
        while (failures.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, failures.size());
        assertNotNull(failures.get(1));
    }

    private TriverSDK.InitResultCallback recordingResult() {
        return new TriverSDK.InitResultCallback() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFail(String errCode, String errInfo) {
                calls.add("fail");
            }
        };
    }
}
