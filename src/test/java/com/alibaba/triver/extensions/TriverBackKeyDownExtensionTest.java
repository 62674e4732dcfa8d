/*
 * Checks how the back key closes an app from its first page. The page is first sent a closeWindow
 * event, and the app closes once the page answers. The second test serves a page that calls
 * preventDefault on that event, together with a config whose closeWindowAccessList names only one
 * of two apps. The listed app must stay open on back, while the other must close.
 */
package com.alibaba.triver.extensions;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TriverBackKeyDownExtensionTest {
    private static final String APP_ID = "3000000000000001";
    private static final String OTHER_ID = "3000000000000002";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void backOnTheFirstPageClosesTheAppOnceThePageAnswersItsCloseWindowEvent() throws Exception {
        ActivityController<? extends Activity> container = start.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index");
        App app = AppStartRule.app(container);
        Page page = app.getActivePage();

        // Back is pressed on the first page, where there is no earlier page to return to.
        container.get().onBackPressed();
        for (long end = System.currentTimeMillis() + 20000; !app.isExited() && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        // the page was asked first: it got the closeWindow event, and its answer closed the app
        assertTrue(AppStartRule.webView(page).getScripts().toString().contains("\\\"func\\\":\\\"closeWindow\\\""));
        assertTrue(app.isExited());
        assertTrue(container.get().isFinishing());
    }

    @Test
    public void aPagePreventingCloseWindowKeepsOnlyAListedAppOpen() throws Exception {
        // The page script cancels every closeWindow event it receives.
        start.writePackage("app.zip", "app.json", "{\"pages\":[\"pages/index/index\"]}", "index.worker.js", "App({});", "index.html",
                "<html><body><script>document.addEventListener('closeWindow', function (e) { e.preventDefault(); });</script></body></html>");
        // Both apps point at the same package, so the config list is their only difference.
        start.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"), appInfo(OTHER_ID, "1.0.0", "app.zip"));
        // The access list is a JSON array stored as a string inside the config JSON, hence the
        // doubled escaping.
        start.answer(AlibcConfigService.API, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"misc\":{\"miniConfJson\":"
                + "{\"triver_white_list_config\":{\"closeWindowAccessList\":\"[\\\"" + APP_ID + "\\\"]\"}}}}}");
        ActivityController<? extends Activity> listed = start.open("https://m.example.com/app?_ariver_appid=" + APP_ID);
        App listedApp = AppStartRule.app(listed);
        // The listed app's back press comes before the other app opens. The final check that it
        // never exited relies on the wait for the other app to give it time to close.
        listed.get().onBackPressed();
        ActivityController<? extends Activity> other = start.open("https://m.example.com/app?_ariver_appid=" + OTHER_ID);
        App otherApp = AppStartRule.app(other);
        other.get().onBackPressed();
        // Only the unlisted app's exit is awaited.
        for (long end = System.currentTimeMillis() + 20000; !otherApp.isExited() && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
        }
        assertTrue(otherApp.isExited());
        assertFalse(listedApp.isExited());
    }
}
