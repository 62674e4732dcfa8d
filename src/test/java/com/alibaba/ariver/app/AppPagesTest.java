/*
 * Each test opens one app with three pages and a two-item tab bar. It then calls page JSAPIs from
 * the worker and checks three things: the active page, the number of pages, and the tab labels
 * shown in the activity's window. open must run first, since it writes the package, serves its
 * info and sets container, app and worker. back presses back and waits until the page count
 * changes.
 */
package com.alibaba.ariver.app;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static com.alibaba.triver.testing.AppStartRule.callFromWorker;
import static com.alibaba.triver.testing.AppStartRule.worker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An app's pages from the start, as the worker script asks for them: pushWindow, popWindow, switchTab, a tab edited and tapped, the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {
    private static final String APP_ID = "3000000000000026";
    /**
     * Page urls are compared against the app's vhost index.html, a hash, then the page path.
     */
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
        // A relative url resolves under the app's vhost, and the new page's web view loads it.
        assertEquals(HOST + "pages/second/second", AppStartRule.webView(app.getActivePage()).getUrl());
        back();
        assertEquals(HOST + "pages/index/index", app.getActivePage().getPageURI());
        // A leading slash resolves to the same page as without one.
        callFromWorker(worker, "pushWindow", "{\"url\":\"/pages/second/second\"}");
        assertEquals(true, callFromWorker(worker, "popWindow", "{}").get("success"));
        assertEquals(HOST + "pages/index/index", app.getActivePage().getPageURI());
        // Only the index page is left after popWindow closes the pushed one.
        assertEquals(1, app.getChildCount());
        // a url the push check refuses opens no page; closeCurrentWindow puts the page in place of the current one
        callFromWorker(worker, "pushWindow", "{\"url\":\"javascript:alert(1)\"}");
        assertEquals(1, app.getChildCount());
        // closeCurrentWindow replaces the top page, so the count stays at 1 while the url changes.
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/second/second\",\"param\":{\"closeCurrentWindow\":true}}");
        assertEquals(HOST + "pages/second/second", app.getActivePage().getPageURI());
        assertEquals(1, app.getChildCount());
    }

    @Test
    public void aPageUnderTheTopOneClosesItselfAndTheTabBarShowsOnlyWithATabsPage() throws Exception {
        open();
        Page index = app.getActivePage();
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/detail/detail\"}");
        // The detail page is not among the tab bar's items, so no Home label is shown on it.
        assertNull(AppStartRule.shown(window(), "Home"));
        back();
        // Back on the index page, a tab page, the Home label shows again.
        assertNotNull(AppStartRule.shown(window(), "Home"));
        // the second page, under the detail page, pops itself: back then shows the index page
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/second/second\"}");
        // The second page's render id is kept, so popWindow can name it once it is no longer on
        // top.
        String second = app.getActivePage().getRender().getRenderId();
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/detail/detail\"}");
        // Naming the second page by viewId pops it even though the detail page sits above it.
        assertEquals(true, callFromWorker(worker, "popWindow", "{\"viewId\":\"" + second + "\"}").get("success"));
        back();
        // assertSame: back shows the very same index Page object, not a reopened one.
        assertSame(index, app.getActivePage());
        // the index page, under the second, pushes the detail page in its own place
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/second/second\"}");
        // The viewId names the index page, so closeCurrentWindow removes the index page, not the
        // second page on top.
        callFromWorker(worker, "pushWindow", "{\"url\":\"pages/detail/detail\",\"param\":{\"closeCurrentWindow\":true},\"viewId\":\""
                + index.getRender().getRenderId() + "\"}");
        // Two pages remain, second and detail, and the index page is no child of the app any more.
        assertEquals(2, app.getChildCount());
        assertEquals(-1, app.getIndexOfChild(index));
    }

    @Test
    public void switchTabShowsTheTabsPageWithoutBackAndMarksTheTab() throws Exception {
        open();
        assertEquals(true, callFromWorker(worker, "switchTab", "{\"url\":\"pages/second/second\"}").get("success"));
        assertEquals(HOST + "pages/second/second", app.getActivePage().getPageURI());
        // switchTab leaves a single page, the tab's page, in the app.
        assertEquals(1, app.getChildCount());
        assertNull(AppStartRule.find(window(), v -> "返回".equals(v.getContentDescription()) && v.isShown()));
        // The selected tab takes the selectedColor from app.json, which is #ff0000; the other
        // tab's text is black, as app.json gives no text color.
        assertEquals(Color.RED, AppStartRule.shown(window(), "Second").getCurrentTextColor());
        assertEquals(Color.BLACK, AppStartRule.shown(window(), "Home").getCurrentTextColor());
    }

    @Test
    public void anEditedTabStillOpensItsPageWhenTapped() throws Exception {
        open();
        // Index 1 is the second tab item, pointing at pages/second/second; only its text is
        // changed.
        assertEquals(true, callFromWorker(worker, "setTabBarItem", "{\"index\":1,\"text\":\"Mine\"}").get("success"));
        View tab = AppStartRule.shown(window(), "Mine");
        // The label view may not take clicks itself, so this climbs its parents to the first
        // clickable one, the tab.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Lets the click's queued work run before the active page is checked.
        AppStartRule.idle();
        assertEquals(HOST + "pages/second/second", app.getActivePage().getPageURI());
        // The edited tab keeps its new text and takes the selected color once its page shows.
        assertEquals(Color.RED, AppStartRule.shown(window(), "Mine").getCurrentTextColor());
    }

    private void open() throws Exception {
        // The package holds the html, the worker script and an app.json whose three pages include
        // the two tab pages.
        start.writePackage("app.zip", "index.html", "<html></html>", "index.worker.js", "App({});",
                "app.json", "{\"pages\":[\"pages/index/index\",\"pages/second/second\",\"pages/detail/detail\"],\"tabBar\":{\"selectedColor\":\"#ff0000\","
                        + "\"items\":[{\"pagePath\":\"pages/index/index\",\"name\":\"Home\"},{\"pagePath\":\"pages/second/second\",\"name\":\"Second\"}]}}");
        start.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        container = start.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index");
        app = AppStartRule.app(container);
        worker = worker(app);
    }

    /** The user presses back, and the top page closes. */
    private void back() throws Exception {
        // The count from before the press is what the loop waits to see change.
        int count = app.getChildCount();
        container.get().onBackPressed();
        // Waits up to 10 s. If no page closes, it returns without failing, and the caller's
        // asserts report the result.
        for (long end = System.currentTimeMillis() + 10000; app.getChildCount() == count && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
    }

    private View window() {
        // The decor view is the root searched for tab labels and the back control.
        return container.get().getWindow().getDecorView();
    }
}
