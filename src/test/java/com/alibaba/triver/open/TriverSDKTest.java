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
        // the example app, served from a temp folder by the local server
        java.nio.file.Path root = java.nio.file.Files.createTempDirectory("render");
        java.nio.file.Files.createDirectory(root.resolve("api"));
        java.nio.file.Files.copy(java.nio.file.Paths.get("example/miniapp/app.zip"), root.resolve("app.zip"));
        localgateway.LocalGatewayServer server = localgateway.LocalGatewayServer.start(root.toFile(), 0);
        System.setProperty(mtopsdk.mtop.intf.Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        String api = "api/mtop.triver.appinfo.batchget.json";
        String appInfo = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("example/miniapp", api)), "UTF-8");
        java.nio.file.Files.write(root.resolve(api), appInfo.replace("http://127.0.0.1:7001", server.getBaseUrl()).getBytes("UTF-8"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        activity.setContentView(container);
        final List<String> failures = new ArrayList<>();
        TriverRenderCallback callback = new TriverRenderCallback() {
            @Override
            public void onSuccess(OpenEmbedViewHolder embedViewHolder) {
                container.addView(embedViewHolder.getContentView());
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
        try {
            TriverSDK.init(activity.getApplication(), recordingResult());
            TriverSDK.renderApp(activity, Uri.parse("https://m.example.com/app?_ariver_appid=3000000000000001&page=pages/index/index"), new Bundle(), callback);
            // an app id the server does not answer
            TriverSDK.renderApp(activity, APP_URL, new Bundle(), callback);
            for (long end = System.currentTimeMillis() + 20000; (container.getChildCount() == 0 || failures.isEmpty()) && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
        assertEquals(java.util.Collections.singletonList(com.alibaba.triver.kit.api.error.TriverErrors.AI_EMPTY_REQUEST_APP.errorCode), failures);
        // the served app's page view sits in the host's container
        assertEquals(1, container.getChildCount());
        android.view.View page = ((android.view.ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("https://3000000000000001.hybrid.example/index.html#pages/index/index", ((com.uc.webview.export.WebView) page).getUrl());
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
