package com.alibaba.ariver.app;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.callFromWorker;
import static com.alibaba.triver.testing.AppStartRule.worker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An app's pages from the start, as the worker script asks for them: pushWindow, popWindow, switchTab, a tab edited and tapped. */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {
    private static final String APP_ID = "3000000000000026";
    private static final String HOST = "https://" + APP_ID + ".hybrid.example/index.html#";

    @Rule
    public AppStartRule start = new AppStartRule();

    private ActivityController<? extends Activity> container;
    private App app;
    private V8Worker worker;

    @Test
    public void pushWindowShowsThePageAndBackOrPopWindowTheFirstAgain() throws Exception {
        open();
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/second/second\"}");
        assertEquals(HOST + "pages/second/second", AppStartRule.webView(app.getActivePage()).getUrl());
        container.get().onBackPressed();
        for (long end = System.currentTimeMillis() + 10000; app.getChildCount() > 1 && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        assertEquals(HOST + "pages/index/index", app.getActivePage().getPageURI());
        callFromWorker(worker, "pushWindow", "{\"url\":\"/pages/second/second\"}");
        assertEquals(true, callFromWorker(worker, "popWindow", "{}").get("success"));
        assertEquals(HOST + "pages/index/index", app.getActivePage().getPageURI());
        assertEquals(1, app.getChildCount());
        // a url the push check refuses opens no page; closeCurrentWindow puts the page in place of the current one
        callFromWorker(worker, "pushWindow", "{\"url\":\"javascript:alert(1)\"}");
        assertEquals(1, app.getChildCount());
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/second/second\",\"param\":{\"closeCurrentWindow\":true}}");
        assertEquals(HOST + "pages/second/second", app.getActivePage().getPageURI());
        assertEquals(1, app.getChildCount());
    }

    @Test
    public void switchTabShowsTheTabsPageWithoutBackAndMarksTheTab() throws Exception {
        open();
        assertEquals(true, callFromWorker(worker, "switchTab", "{\"url\":\"pages/second/second\"}").get("success"));
        assertEquals(HOST + "pages/second/second", app.getActivePage().getPageURI());
        assertEquals(1, app.getChildCount());
        assertNull(AppStartRule.find(window(), v -> "返回".equals(v.getContentDescription()) && v.isShown()));
        assertEquals(Color.RED, AppStartRule.shown(window(), "Second").getCurrentTextColor());
        assertEquals(Color.BLACK, AppStartRule.shown(window(), "Home").getCurrentTextColor());
    }

    @Test
    public void anEditedTabStillOpensItsPageWhenTapped() throws Exception {
        open();
        assertEquals(true, callFromWorker(worker, "setTabBarItem", "{\"index\":1,\"text\":\"Mine\"}").get("success"));
        View tab = AppStartRule.shown(window(), "Mine");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        AppStartRule.idle();
        assertEquals(HOST + "pages/second/second", app.getActivePage().getPageURI());
        assertEquals(Color.RED, AppStartRule.shown(window(), "Mine").getCurrentTextColor());
    }

    private void open() throws Exception {
        start.writePackage("app.zip", "index.html", "<html></html>", "index.worker.js", "App({});",
                "app.json", "{\"pages\":[\"pages/index/index\",\"pages/second/second\"],\"tabBar\":{\"selectedColor\":\"#ff0000\","
                        + "\"items\":[{\"pagePath\":\"pages/index/index\",\"name\":\"Home\"},{\"pagePath\":\"pages/second/second\",\"name\":\"Second\"}]}}");
        start.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        container = start.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index");
        app = AppStartRule.app(container);
        worker = worker(app);
    }

    private View window() {
        return container.get().getWindow().getDecorView();
    }
}
