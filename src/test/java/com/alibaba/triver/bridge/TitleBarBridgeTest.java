package com.alibaba.triver.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localgateway.LocalGatewayServer;
import mtopsdk.mtop.intf.Mtop;

/** The title bar, tab bar and share JSAPIs on an app opened from the start, read back from the views. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarBridgeTest {
    private static final String APP_ID = "3000000000000017";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalGatewayServer server;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void appJsonWindowAndTabBarAreAppliedOnOpen() throws Exception {
        Page page = openApp();
        View bar = page.getPageContext().getTitleBar().getContent();
        assertTrue(shows(bar, "Shop"));
        assertTrue(hasBackground(bar, Color.BLUE));
        View window = page.getPageContext().getActivity().getWindow().getDecorView();
        assertTrue(shows(window, "Home"));
        assertTrue(shows(window, "Mine"));
    }

    @Test
    public void jsapisChangeTheTitleBarAndTabBarViews() throws Exception {
        Page page = openApp();
        View bar = page.getPageContext().getTitleBar().getContent();
        assertEquals(true, call(page, "setNavigationBar", "{\"title\":\"T2\"}").get("success"));
        assertTrue(shows(bar, "T2"));
        call(page, "setNavigationBarStyle", "{\"backgroundColor\":\"#ff0000\"}");
        assertTrue(hasBackground(bar, Color.RED));
        call(page, "setRightItem", "{\"text\":\"Edit\",\"event\":\"edit\"}");
        assertTrue(shows(bar, "Edit"));
        call(page, "addMenu", "{\"event\":\"more\",\"data\":{\"title\":\"Extra\"}}");
        assertTrue(shows(bar, "Extra"));
        assertEquals(true, call(page, "showBackToHomepage", "{}").get("success"));
        assertTrue(shown(bar, "首页"));
        call(page, "showNavigationBarLoading", "{}");
        assertTrue(shown(bar, android.widget.ProgressBar.class));
        assertEquals(true, call(page, "setTabBarBadge", "{\"index\":1,\"text\":\"7\"}").get("success"));
        assertTrue(shows(page.getPageContext().getActivity().getWindow().getDecorView(), "7"));
    }

    @Test
    public void anEmptyTitleOrABadColourGetsTheCodesOwnAnswer() throws Exception {
        Page page = openApp();
        View bar = page.getPageContext().getTitleBar().getContent();
        call(page, "setNavigationBarStyle", "{\"title\":\"Orders\",\"backgroundColor\":\"#00ff00\"}");
        // the bar's style JSAPI hands the colour to the bar, which keeps its colour when it cannot read it
        assertEquals(true, call(page, "setNavigationBarStyle", "{\"backgroundColor\":\"greenish\"}").get("success"));
        assertTrue(hasBackground(bar, Color.GREEN));
        assertEquals(2, call(page, "setNavigationBar", "{\"backgroundColor\":\"greenish\"}").get("error"));
        assertEquals(true, call(page, "setNavigationBarStyle", "{\"title\":\"\"}").get("success"));
        assertTrue(!shows(bar, "Orders"));
    }

    @Test
    public void shareTinyAppMsgStartsAShareOfTheTitleAndUrl() throws Exception {
        Page page = openApp();
        assertEquals(true, call(page, "shareTinyAppMsg", "{\"title\":\"Look\",\"url\":\"https://m.example.com/s\"}").get("shareResult"));
        Intent started = shadowOf(page.getPageContext().getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look https://m.example.com/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Page openApp() throws Exception {
        File root = folder.getRoot();
        folder.newFolder("api");
        writePackage(new File(root, "app.zip"), "index.html", "<html></html>", "index.worker.js", "App({});",
                "app.json", "{\"pages\":[\"pages/index/index\",\"pages/mine/mine\"],"
                        + "\"window\":{\"defaultTitle\":\"Shop\",\"titleBarColor\":\"#0000ff\"},"
                        + "\"tabBar\":{\"items\":[{\"pagePath\":\"pages/index/index\",\"name\":\"Home\"},"
                        + "{\"pagePath\":\"pages/mine/mine\",\"name\":\"Mine\"}]}}");
        server = LocalGatewayServer.start(root, 0);
        System.setProperty(Mtop.BASE_URL_PROPERTY, server.getBaseUrl());
        Files.write(new File(root, "api/" + AppInfoDefaultRequestClient.API + ".json").toPath(), ("{\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"result\":[{\"success\":true,\"appInfo\":{\"appId\":\"" + APP_ID + "\",\"name\":\"Store\","
                + "\"version\":\"1.0.0\",\"vhost\":\"https://" + APP_ID + ".hybrid.example\",\"packageUrl\":\""
                + server.getBaseUrl() + "/app.zip\",\"templateConfig\":{}}}]}}").getBytes(StandardCharsets.UTF_8));
        final AtomicReference<String> init = new AtomicReference<>();
        AlibcTriverSDK.init(RuntimeEnvironment.getApplication(), new AlibcTriverSDK.InitCallback() {
            @Override
            public void onReady() {
                init.set("ready");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                init.set(errorCode);
            }
        });
        assertEquals("ready", init.get());
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        activities.add(host);
        AlibcTriverSDK.openApp(host.get(), Uri.parse("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index"), new Bundle());
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        activities.add(0, Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
        App app = RVMain.getAppRecord(started.getLongExtra("record_token", -1)).getApp();
        for (long end = System.currentTimeMillis() + 20000; app.getActivePage() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(app.getActivePage());
        return app.getActivePage();
    }

    private static JSONObject call(Page page, String action, String params) throws Exception {
        final AtomicReference<JSONObject> response = new AtomicReference<>();
        DefaultNativeBridge.call(page, action, JSON.parseObject(params), new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject result, boolean keep) {
                response.set(result);
            }
        });
        for (long end = System.currentTimeMillis() + 10000; response.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(action, response.get());
        return response.get();
    }

    /** A zip holding one ustar archive of the files (name, content, ...), as the app's package. */
    private static void writePackage(File zip, String... files) throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = files[i + 1].getBytes(StandardCharsets.UTF_8);
            byte[] header = new byte[512];
            put(header, 0, files[i]);
            put(header, 100, "0000644");
            put(header, 124, String.format("%011o", data.length));
            put(header, 136, String.format("%011o", 0));
            header[156] = '0';
            put(header, 257, "ustar");
            put(header, 263, "00");
            put(header, 148, "        ");
            int sum = 0;
            for (byte b : header) {
                sum += b & 0xff;
            }
            put(header, 148, String.format("%06o", sum));
            tar.write(header);
            tar.write(data);
            tar.write(new byte[(512 - data.length % 512) % 512]);
        }
        tar.write(new byte[1024]);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app.tar"));
            out.write(tar.toByteArray());
        }
    }

    private static void put(byte[] header, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, at, bytes.length);
    }

    private static boolean hasBackground(View view, int color) {
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color
                && view.getBackground().getAlpha() == 255) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasBackground(((ViewGroup) view).getChildAt(i), color)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a shown view has the content description, or (a Class) is of that class. */
    private static boolean shown(View view, Object what) {
        if ((what instanceof Class ? ((Class<?>) what).isInstance(view) : what.equals(view.getContentDescription())) && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), what)) {
                return true;
            }
        }
        return false;
    }
}
