/*
 * Drives two ways an app start can fail and checks what the user ends up seeing. In the first, the
 * app-info API answers with an unsuccessful result that carries a downgradeUrl. A navigator that
 * records URLs is put on the shared navigate list, and the test expects that URL to be opened and
 * the app to exit. In the second, the package holds no page document: the first page must show the
 * error view, while a page pushed from the rule's own server must not. Every wait polls with a 20
 * s wall-clock bound, and the assertion after each loop fails if the deadline passes first.
 */
package com.alibaba.triver.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.triver.R;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppErrorTest {
    // apps of their own, whose info and package no earlier open has cached
    private static final String DOWNGRADED_ID = "3000000000000291";
    private static final String NO_DOCUMENT_ID = "3000000000000292";

    @Rule
    public AppStartRule start = new AppStartRule(DOWNGRADED_ID, NO_DOCUMENT_ID);

    @Test
    public void anAppInfoErrorWithADowngradeUrlOpensItThroughTheRouterAndTheAppExits() throws Exception {
        // The canned answer holds one result with success false, an error code and a downgradeUrl.
        // The test expects that URL, not the app, to be what gets opened.
        start.answer(AppInfoDefaultRequestClient.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"result\":[{\"success\":false,"
                + "\"errorCode\":\"APP_OFFLINE\",\"errorMsg\":\"offline\",\"downgradeUrl\":\"https://m.example.com/h5.html\","
                + "\"appInfo\":{\"appId\":\"" + DOWNGRADED_ID + "\",\"version\":\"1.0.0\"}}]}}");
        final List<String> opened = new CopyOnWriteArrayList<>();
        // The navigator returns whatever List.add returns, which is always true for this list. So
        // it reports every URL as handled and records it.
        AlibcNavigateCenter.IUrlNavigate host = new AlibcNavigateCenter.IUrlNavigate() {
            @Override
            public boolean openUrl(Context context, String url) {
                return opened.add(url);
            }
        };
        // The navigate list is static and shared, so the navigator must be taken off in the
        // finally block or later tests would still see it.
        AlibcNavigateCenter.getNavigateUrlList().add(host);
        try {
            ActivityController<? extends Activity> container = start.open("https://m.example.com/app?_ariver_appid=" + DOWNGRADED_ID);
            // The app is found through the record token carried in the container's intent; -1 is
            // the default if the extra is absent.
            App app = RVMain.getAppRecord(container.get().getIntent().getLongExtra("record_token", -1)).getApp();
            // Each pass moves the main looper's clock forward 100 ms and then sleeps 20 ms of real
            // time for work on other threads. The loop ends when the app exits or 20 s have
            // passed.
            for (long end = System.currentTimeMillis() + 20000; !app.isExited() && System.currentTimeMillis() < end; ) {
                // the downgrade and the exit are delayed on the main thread's clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Exactly one URL may have been opened, and it must be the downgrade URL from the
            // answer.
            assertEquals(Collections.singletonList("https://m.example.com/h5.html"), opened);
            assertTrue(app.isExited());
        } finally {
            AlibcNavigateCenter.getNavigateUrlList().remove(host);
        }
    }

    @Test
    public void aPageWhoseDocumentIsMissingShowsThePageErrorViewAndAnotherHostsPageNone() throws Exception {
        // After the archive name, the arguments are entry name and content in turn. There is
        // app.json and a worker script but no index page document, so the first page has nothing
        // to render.
        start.writePackage(NO_DOCUMENT_ID + ".zip", "app.json", "{\"pages\":[\"pages/index/index\"]}", "index.worker.js", "App({});");
        App app = start.openApp(NO_DOCUMENT_ID);
        View page = app.getActivePage().getPageContext().getPageContainer().getView();
        // Polls until the page container's view holds the error view.
        for (long end = System.currentTimeMillis() + 20000; page.findViewById(R.id.previous_error_view) == null
                && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        assertNotNull(page.findViewById(R.id.previous_error_view));
        // a page of another host, which the app's packages don't hold, is fetched and shows no error view
        Files.write(start.file("page.html").toPath(), "<html><body>served</body></html>".getBytes());
        // Calls pushWindow as the worker would, with a URL on the rule's server that none of the
        // app's packages hold.
        AppStartRule.callFromWorker(AppStartRule.worker(app), "pushWindow", "{\"url\":\"" + start.getBaseUrl() + "/page.html\"}");
        // The cast expects the pushed page's render to be a BaseRenderImpl, whose back-perform
        // status follows the page's loading.
        BaseRenderImpl pushed = (BaseRenderImpl) app.getActivePage().getRender();
        // Waits until the pushed page's status reaches FINISHED.
        for (long end = System.currentTimeMillis() + 20000; pushed.getBackPerform().getPageStatus() != CommonBackPerform.FINISHED
                && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        assertEquals(CommonBackPerform.FINISHED, pushed.getBackPerform().getPageStatus());
        // One more idle pass lets pending view work run before the newly active page is checked
        // for the error view.
        AppStartRule.idle();
        assertNull(app.getActivePage().getPageContext().getPageContainer().getView().findViewById(R.id.previous_error_view));
    }
}
