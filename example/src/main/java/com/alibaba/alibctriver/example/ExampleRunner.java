package com.alibaba.alibctriver.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example under Robolectric, which stands in for the device: the host app and activity, then the container
 * activity the SDK starts, with the main looper turned while waiting. Properties: example.folder, example.url,
 * example.calls (a JSON array of {"name": ..., "params": {...}}), example.timeout (seconds, default 30),
 * example.permissions ("allow" or "deny": how the user answers the app's permission dialogs; else they stay open),
 * example.location ("latitude,longitude": the device's GPS fix).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRunner {
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(Long.getLong("example.timeout", 30));
    private static final String PERMISSIONS = System.getProperty("example.permissions", "");
    private static Activity container;
    private static ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        try {
            start();
        } finally {
            if (ExampleApplication.server != null) {
                ExampleApplication.server.stop();
            }
        }
    }

    private void start() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ExampleApplication.INIT_DONE.getCount() == 0;
            }
        });
        ExampleActivity.print("init: " + (ExampleApplication.initResult == null ? "no answer" : ExampleApplication.initResult));

        Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("url", System.getProperty("example.url"));
        final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class, hostIntent).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null || started.getComponent() == null) {
            ExampleActivity.print("openApp started no container");
            return;
        }
        container = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        RVAppRecord record = RVMain.getAppRecord(started.getLongExtra("record_token", -1));
        final App app = record == null ? null : record.getApp();
        if (app == null) {
            ExampleActivity.print("container " + started.getComponent().getShortClassName() + " holds no app");
            return;
        }
        boolean opened = waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getActivePage() != null;
            }
        });
        Page page = app.getActivePage();
        ExampleActivity.print(opened ? "opened app " + app.getAppId() + ", page " + page.getPageURI()
                : "app " + app.getAppId() + " showed no page within " + TIMEOUT_MS / 1000 + " s");
        if (!opened) {
            return;
        }
        WebView webView = page.getRender() != null ? findWebView(page.getRender().getView()) : null;
        ExampleActivity.print("web view given " + (webView == null ? "nothing" : shadowOf(webView).getLastLoadedUrl()));

        final Worker worker = app.getEngineProxy() != null ? app.getEngineProxy().getEngineRouter().getWorkerById(null) : null;
        if (!(worker instanceof V8Worker) || !waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((V8Worker) worker).n() != null;
            }
        })) {
            ExampleActivity.print("no worker running the app");
            return;
        }
        final V8Worker v8Worker = (V8Worker) worker;
        // the app's scripts are loaded in one task of the worker's thread: one posted after it runs after them
        final CountDownLatch loaded = new CountDownLatch(1);
        v8Worker.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                loaded.countDown();
            }
        });
        loaded.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        ExampleActivity.print("worker " + worker.getClass().getSimpleName() + " " + worker.getWorkerId()
                + ", imported " + v8Worker.n().getScriptUrls());

        printViews(page);
        String[] latLng = System.getProperty("example.location", "").split(",");
        if (latLng.length == 2) {
            // the device's location: a GPS fix
            LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng[0]));
            fix.setLongitude(Double.parseDouble(latLng[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        JSONArray calls = JSON.parseArray(System.getProperty("example.calls", "[]"));
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            JSONObject params = call.getJSONObject("params");
            final String callbackId = host.send(v8Worker, call);
            final JSONObject[] answer = new JSONObject[1];
            if (waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    answer[0] = host.answer(v8Worker, callbackId);
                    return answer[0] != null;
                }
            })) {
                ExampleActivity.print("call " + call.getString("name") + " " + (params == null ? "{}" : params.toJSONString())
                        + " -> " + answer[0].toJSONString());
            } else {
                ExampleActivity.print("call " + call.getString("name") + ": no response");
            }
        }
        printViews(page);
    }

    /** With example.views: what the container window shows (texts, [descriptions], background colours, spinners). */
    private static void printViews(Page page) {
        if (Boolean.getBoolean("example.views") && page.getPageContext() != null) {
            StringBuilder shown = new StringBuilder();
            collectShown(page.getPageContext().getView().getRootView(), shown);
            ExampleActivity.print("views:" + shown);
        }
    }

    private static void collectShown(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable && view.getBackground().getAlpha() > 0) {
            shown.append(String.format(" #%08X", ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor()
                    & 0xFFFFFF | view.getBackground().getAlpha() << 24));
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            shown.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            shown.append(" [").append(view.getContentDescription()).append(']');
        } else if (view instanceof android.widget.ProgressBar) {
            shown.append(" (spinner)");
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof WebView) && i < ((ViewGroup) view).getChildCount(); i++) {
            collectShown(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    /** The web view in view's tree, or null. */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** With example.permissions "allow" or "deny", the user answers a permission dialog of the container so. */
    private static void answerPermissions() {
        ShadowActivity.PermissionsRequest request = container == null ? null : shadowOf(container).getLastRequestedPermission();
        if (request == null || request == answered || !("allow".equals(PERMISSIONS) || "deny".equals(PERMISSIONS))) {
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, "allow".equals(PERMISSIONS) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if ("allow".equals(PERMISSIONS)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        ExampleActivity.print("permission dialog " + Arrays.toString(request.requestedPermissions) + ": " + PERMISSIONS);
        container.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Turns the main looper until condition holds or the timeout passes. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                answerPermissions();
            } catch (RuntimeException e) {
                ExampleActivity.print("error on the main thread: " + e);
            }
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
