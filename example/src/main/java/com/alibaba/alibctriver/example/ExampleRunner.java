/*
 * Drives one scripted session end to end as a single test. It waits for SDK init and launches the
 * host activity, then takes either the render path or the container path. On the container path it
 * builds the activity the SDK asked to start, finds its app record, and waits for a page, its
 * document load and its worker. It then feeds the configured calls through the host's send and
 * answer, with optional location, tap, pause and back steps. Every wait goes through waitFor,
 * which turns the main looper and answers permission dialogs using the static container and
 * answered fields.
 */
package com.alibaba.alibctriver.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.embedview.NativeComponentBridgeExtension;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example under Robolectric, which stands in for the device: the host app and activity, then the container
 * activity the SDK starts (with example.render, the apps rendered in the host's fragments instead), with the main
 * looper turned while waiting. Properties: example.folder, example.url,
 * example.calls (a JSON array of {"name": ..., "params": {...}}), example.timeout (seconds, default 30),
 * example.permissions ("allow" or "deny": how the user answers the app's permission dialogs; else they stay open),
 * example.location ("latitude,longitude": the device's GPS fix), example.tap (a shown text the user taps after the calls),
 * example.back (true: back is pressed once after the calls).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRunner {
    /**
     * Read once at class load; example.timeout is in seconds, so the default gives 30000 ms for
     * each separate wait, not for the whole run.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(Long.getLong("example.timeout", 30));
    private static final String PERMISSIONS = System.getProperty("example.permissions", "");
    /**
     * Set once the container is built; answerPermissions skips while it is null, and printViews
     * reads it.
     */
    private static Activity container;
    /**
     * The last permission request already answered, so the same request is not answered again on
     * later polls.
     */
    private static ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        // finally stops the server even when start throws or returns early.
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
                // Polled through waitFor rather than INIT_DONE.await, so the main looper keeps
                // turning while init runs.
                return ExampleApplication.INIT_DONE.getCount() == 0;
            }
        });
        // After a timeout, initResult is still null and prints as no answer; the run goes on
        // regardless.
        ExampleActivity.print("init: " + (ExampleApplication.initResult == null ? "no answer" : ExampleApplication.initResult));

        Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("url", System.getProperty("example.url"))
                .putExtra("render", Boolean.getBoolean("example.render"));
        // setup() drives the host through create, start and resume, so openApp or the fragment
        // rendering runs inside this call.
        final ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class, hostIntent).setup().get();
        if (Boolean.getBoolean("example.render")) {
            showRendered(host);
            return;
        }
        // Robolectric records the intent openApp started instead of launching it, so the container
        // is built by hand below; getNextStartedActivity also removes it from the queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null || started.getComponent() == null) {
            ExampleActivity.print("openApp started no container");
            return;
        }
        ActivityController<? extends Activity> containerController = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        container = containerController.get();
        // The record_token extra, defaulting to -1, keys the lookup of the app record the
        // container serves.
        RVAppRecord record = RVMain.getAppRecord(started.getLongExtra("record_token", -1));
        final App app = record == null ? null : record.getApp();
        if (app == null) {
            ExampleActivity.print("container " + started.getComponent().getShortClassName() + " holds no app");
            return;
        }
        // The wait ends when a page appears or the app exits, so the page is checked again
        // afterwards; e.g. an app that exits without a page gives opened false.
        boolean opened = waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getActivePage() != null || app.isExited();
            }
        }) && app.getActivePage() != null;
        Page page = app.getActivePage();
        // TIMEOUT_MS / 1000 prints whole seconds, e.g. 30000 ms prints 30 s.
        ExampleActivity.print(opened ? "opened app " + app.getAppId() + ", page " + page.getPageURI() + viewId(page)
                : "app " + app.getAppId() + (app.isExited() ? " exited without showing a page" : " showed no page within " + TIMEOUT_MS / 1000 + " s"));
        if (!opened) {
            printViews();
            return;
        }
        // A page with no render gives a null web view; printEmbedded and the url check at the end
        // both accept null.
        com.uc.webview.export.WebView webView = page.getRender() != null ? NativeComponentBridgeExtension.webViewOf(page.getRender().getView()) : null;
        // given keeps the first url so a later navigation in the same web view can be reported at
        // the end.
        final String given = webView == null ? "nothing" : webView.getUrl();
        ExampleActivity.print("web view given " + given);
        // the web core has loaded the page's document (or failed to)
        final CommonBackPerform pageLoad = page.getRender() instanceof BaseRenderImpl ? ((BaseRenderImpl) page.getRender()).getBackPerform() : null;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Renders that are not BaseRenderImpl have no load status to watch, so this wait
                // ends on its first check.
                return pageLoad == null || pageLoad.getPageStatus() == CommonBackPerform.FINISHED;
            }
        });

        // The worker comes from the engine router with a null id; only a V8Worker goes on, as send
        // and answer take one.
        final Worker worker = app.getEngineProxy() != null ? app.getEngineProxy().getEngineRouter().getWorkerById(null) : null;
        // Short-circuit: for a non-V8 worker waitFor is never called; otherwise the wait lasts
        // until n() returns non-null.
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
        // The await result is ignored, so after a timeout the run goes on and prints whatever
        // script urls are known by then.
        loaded.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        ExampleActivity.print("worker " + worker.getClass().getSimpleName() + " " + worker.getWorkerId()
                + ", imported " + v8Worker.n().getScriptUrls() + ", into its main context " + v8Worker.m().getScriptUrls());

        printViews();
        // Exactly two comma-separated parts are needed, e.g. "12.5,-3.25"; an empty or other value
        // leaves the location untouched, and a non-number part throws.
        String[] latLng = System.getProperty("example.location", "").split(",");
        if (latLng.length == 2) {
            // the device's location: a GPS fix
            LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLng[0]));
            fix.setLongitude(Double.parseDouble(latLng[1]));
            fix.setTime(System.currentTimeMillis());
            // With the provider enabled, getLastKnownLocation for GPS returns this fix.
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        // Defaults to an empty array, which sends no calls.
        JSONArray calls = JSON.parseArray(System.getProperty("example.calls", "[]"));
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            JSONObject params = call.getJSONObject("params");
            // Each call is sent and awaited before the next one, so answers never interleave; one
            // left unanswered past the timeout prints no response and the loop goes on.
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
        printEmbedded(webView);
        String tap = System.getProperty("example.tap");
        if (tap != null) {
            // the user taps the shown text (its clickable view)
            View tapped = findShown(container.getWindow().getDecorView(), tap);
            // Walks up from the matched text to its nearest clickable ancestor, e.g. a label
            // inside a clickable row taps the row; reaching the root without one gives null.
            while (tapped != null && !tapped.isClickable()) {
                tapped = tapped.getParent() instanceof View ? (View) tapped.getParent() : null;
            }
            // performClick returns false when no click listener ran, which also prints nothing to
            // tap.
            ExampleActivity.print("tap \"" + tap + "\": " + (tapped != null && tapped.performClick() ? "tapped" : "nothing to tap"));
            // Runs the tasks the click posted before the shown page is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Page shown = app.getActivePage();
        // Reported only when the active page is now a different one from the page first opened.
        if (shown != page && shown != null) {
            com.uc.webview.export.WebView shownView = shown.getRender() != null ? NativeComponentBridgeExtension.webViewOf(shown.getRender().getView()) : null;
            ExampleActivity.print("page shown " + shown.getPageURI() + viewId(shown) + ", web view given "
                    + (shownView == null ? "nothing" : shownView.getUrl()));
        }
        printViews();
        if (Boolean.getBoolean("example.pause")) {
            // the user leaves the app and comes back
            containerController.pause();
            ExampleActivity.print("left the app at " + (app.getActivePage() != null ? app.getActivePage().getPageURI() : "no page"));
            containerController.resume();
        }
        if (Boolean.getBoolean("example.back")) {
            // the user presses back once on the page shown
            container.onBackPressed();
            // Counts as closed only once the app reports exit; a back that only leaves one page
            // keeps the app open.
            boolean closed = waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return app.isExited();
                }
            });
            ExampleActivity.print("back: " + (closed ? "app " + app.getAppId() + " closed" + (container.isFinishing() ? ", its container finishing" : "")
                    : "app still open at " + app.getActivePage().getPageURI()));
            if (!closed) {
                printViews();
            }
        }
        // A navigation inside the same web view during the run shows up as a url that differs from
        // the one first given.
        if (webView != null && !given.equals(webView.getUrl())) {
            ExampleActivity.print("web view then given " + webView.getUrl());
        }
    }

    /** ", viewId <id>": the id of the page's render, which a call's "viewId" param names to be sent by that page. */
    private static String viewId(Page page) {
        return page.getRender() != null ? ", viewId " + page.getRender().getRenderId() : "";
    }

    /** With example.views: what the container window and a dialog shown over it show (texts, [descriptions], background colours, spinners). */
    private static void printViews() {
        if (Boolean.getBoolean("example.views")) {
            StringBuilder shown = new StringBuilder();
            // Only the container's window and the latest dialog are walked; views of the host
            // activity are not included.
            collectShown(container.getWindow().getDecorView(), shown);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shown.append(" | dialog:");
                collectShown(dialog.getWindow().getDecorView(), shown);
            }
            ExampleActivity.print("views:" + shown);
        }
    }

    private static void collectShown(View view, StringBuilder shown) {
        // An unshown view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable && view.getBackground().getAlpha() > 0) {
            // The drawable's alpha replaces the colour's own top byte, e.g. colour 0xFF336699 with
            // alpha 128 prints #80336699.
            shown.append(String.format(" #%08X", ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor()
                    & 0xFFFFFF | view.getBackground().getAlpha() << 24));
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            int color = ((android.widget.TextView) view).getCurrentTextColor();
            shown.append(" \"").append(((android.widget.TextView) view).getText()).append('"')
                    .append(color != Color.BLACK ? String.format("(#%08X)", color) : "");
        } else if (view.getContentDescription() != null) {
            shown.append(" [").append(view.getContentDescription()).append(']');
        } else if (view instanceof android.widget.ProgressBar) {
            shown.append(" (spinner)");
        } else if (view instanceof android.widget.ListView && ((android.widget.ListView) view).getAdapter() != null) {
            // a list: all its rows, also those scrolled out of sight
            android.widget.ListAdapter rows = ((android.widget.ListView) view).getAdapter();
            shown.append(" list(");
            for (int i = 0; i < rows.getCount(); i++) {
                shown.append(i > 0 ? ", " : "").append(rows.getItem(i));
            }
            shown.append(')');
            // The list's child views are not walked, so its rows are not printed a second time.
            return;
        }
        // Subtrees under an android.webkit.WebView are skipped; other view groups are walked depth
        // first.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof WebView) && i < ((ViewGroup) view).getChildCount(); i++) {
            collectShown(((ViewGroup) view).getChildAt(i), shown);
        }
    }

    /** The shown text view of text in view's tree, or null. */
    private static View findShown(View view, String text) {
        // The text must match exactly and the view must be shown; the first match in depth-first
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints the views laid into the page's (uc) web view beside its core view (the embedded views a page made), if any. */
    private static void printEmbedded(ViewGroup page) {
        StringBuilder views = new StringBuilder();
        // A null page, or one with only its first child, prints nothing.
        for (int i = 1; page != null && i < page.getChildCount(); i++) {
            View view = page.getChildAt(i);
            views.append(' ').append(view.getClass().getSimpleName())
                    .append(view instanceof TextView ? "(\"" + ((TextView) view).getText() + "\")" : "");
        }
        if (views.length() > 0) {
            ExampleActivity.print("views laid into the page:" + views);
        }
    }

    /**
     * Waits for each fragment's renderApp answer, then prints what its container holds (the page's view and url) and
     * sends the calls into the page as its script does, printing each answer.
     */
    private static void showRendered(ExampleActivity host) throws Exception {
        // Every fragment is cast to ExampleAppFragment, as the host adds only those.
        for (Fragment one : host.getSupportFragmentManager().getFragments()) {
            final ExampleAppFragment fragment = (ExampleAppFragment) one;
            // Each fragment gets its own timeout, so n fragments can wait up to n times TIMEOUT_MS
            // in all.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return fragment.result != null;
                }
            });
        }
        // a second passes on the main thread's clock, as on a device, for the callback's later answers (onRefresh)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Fragment one : host.getSupportFragmentManager().getFragments()) {
            final ExampleAppFragment fragment = (ExampleAppFragment) one;
            final com.uc.webview.export.WebView page = fragment.webView();
            ExampleActivity.print("fragment of " + fragment.getArguments().getString("url") + ": " + fragment.result
                    + (page != null ? ", its container holds the page's " + page.getClass().getSimpleName() + " showing " + page.getUrl() : ", its container holds no page"));
            // Calls are parsed again for each fragment, so every page gets the full list; a
            // fragment without a page sends none.
            JSONArray calls = JSON.parseArray(System.getProperty("example.calls", "[]"));
            for (int i = 0; page != null && i < calls.size(); i++) {
                final JSONObject call = calls.getJSONObject(i);
                final String clientId = fragment.send(call);
                final JSONObject[] answer = new JSONObject[1];
                // Unlike the container path, the wait's result is unused; a null answer prints no
                // response.
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        answer[0] = fragment.answer(clientId);
                        return answer[0] != null;
                    }
                });
                ExampleActivity.print("page call " + call.getString("name") + " " + call.getJSONObject("params") + " -> "
                        + (answer[0] == null ? "no response" : answer[0].toJSONString()));
            }
            if (page != null) {
                printEmbedded(page);
            }
        }
    }

    /** With example.permissions "allow" or "deny", the user answers a permission dialog of the container so. */
    private static void answerPermissions() {
        // answered is compared by identity, so a request still pending over many polls is answered
        // once.
        ShadowActivity.PermissionsRequest request = container == null ? null : shadowOf(container).getLastRequestedPermission();
        // Any other value of example.permissions leaves the dialog unanswered.
        if (request == null || request == answered || !("allow".equals(PERMISSIONS) || "deny".equals(PERMISSIONS))) {
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, "allow".equals(PERMISSIONS) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if ("allow".equals(PERMISSIONS)) {
            // Granting in the application shadow makes later permission checks pass as well as
            // delivering the result below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        ExampleActivity.print("permission dialog " + Arrays.toString(request.requestedPermissions) + ": " + PERMISSIONS);
        // The container gets the same request code and permissions, with every result set to the
        // one answer.
        container.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Turns the main looper (its clock going on) until condition holds or the timeout passes. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline: each pass advances the looper clock 20 ms and sleeps 20 ms, so
        // about TIMEOUT_MS / 40 passes, e.g. 750 for 30 s, plus time the tasks take.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            try {
                // the main thread's clock goes on as the wait does, as on a device (delayed tasks come due)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                answerPermissions();
            } catch (RuntimeException e) {
                ExampleActivity.print("error on the main thread: " + e);
            }
            // Checked after the looper turns, so even a condition already true costs one 20 ms
            // step.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
