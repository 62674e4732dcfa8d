/*
 * Builds a package whose app.json sets a title, a title bar colour and two tab items, opens it,
 * and checks each JSAPI's effect by searching the title bar and window view trees.
 * AppStartRule.shown looks up a shown view by its text, background looks up a view painted in one
 * opaque colour, and call parses inline JSON into the parameters. Every test writes the package
 * and registers the app info afresh through openApp().
 */
package com.alibaba.triver.bridge;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title bar, tab bar and share JSAPIs on an app opened from the start, read back from the views. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarBridgeTest {
    private static final String APP_ID = "3000000000000017";

    @Rule
    public AppStartRule start = new AppStartRule();

    @Test
    public void appJsonWindowAndTabBarAreAppliedOnOpen() throws Exception {
        Page page = openApp();
        View bar = page.getPageContext().getTitleBar().getContent();
        assertNotNull(AppStartRule.shown(bar, "Shop"));
        // app.json's titleBarColor "#0000ff" must give a fully opaque Color.BLUE background
        // somewhere in the bar.
        assertNotNull(background(bar, Color.BLUE));
        View window = page.getPageContext().getActivity().getWindow().getDecorView();
        // Tab names are searched in the activity's decor view, because the tab bar lies outside
        // the title bar.
        assertNotNull(AppStartRule.shown(window, "Home"));
        assertNotNull(AppStartRule.shown(window, "Mine"));
    }

    @Test
    public void jsapisChangeTheTitleBarAndTabBarViews() throws Exception {
        Page page = openApp();
        View bar = page.getPageContext().getTitleBar().getContent();
        // success is read as the Boolean true.
        assertEquals(true, call(page, "setNavigationBar", "{\"title\":\"T2\"}").get("success"));
        assertNotNull(AppStartRule.shown(bar, "T2"));
        call(page, "setNavigationBarStyle", "{\"backgroundColor\":\"#ff0000\"}");
        assertNotNull(background(bar, Color.RED));
        call(page, "setRightItem", "{\"text\":\"Edit\",\"event\":\"edit\"}");
        assertNotNull(AppStartRule.shown(bar, "Edit"));
        call(page, "addMenu", "{\"event\":\"more\",\"data\":{\"title\":\"Extra\"}}");
        assertNotNull(AppStartRule.shown(bar, "Extra"));
        assertEquals(true, call(page, "showBackToHomepage", "{}").get("success"));
        // The item is matched by the content description in the test and must be shown, not merely
        // present in the tree.
        assertNotNull(AppStartRule.find(bar, v -> "首页".equals(v.getContentDescription()) && v.isShown()));
        call(page, "showNavigationBarLoading", "{}");
        // The first ProgressBar found under the bar must be shown after the loading call.
        assertTrue(AppStartRule.find(bar, android.widget.ProgressBar.class).isShown());
        // Index 1 is the second tab item, "Mine". The badge text "7" is searched in the whole
        // window.
        assertEquals(true, call(page, "setTabBarBadge", "{\"index\":1,\"text\":\"7\"}").get("success"));
        assertNotNull(AppStartRule.shown(page.getPageContext().getActivity().getWindow().getDecorView(), "7"));
    }

    @Test
    public void anEmptyTitleOrABadColourGetsTheCodesOwnAnswer() throws Exception {
        Page page = openApp();
        View bar = page.getPageContext().getTitleBar().getContent();
        // A known title and a green background first, so that the next two calls have something to
        // keep or to clear.
        call(page, "setNavigationBarStyle", "{\"title\":\"Orders\",\"backgroundColor\":\"#00ff00\"}");
        // the bar's style JSAPI hands the colour to the bar, which keeps its colour when it cannot read it
        assertEquals(true, call(page, "setNavigationBarStyle", "{\"backgroundColor\":\"greenish\"}").get("success"));
        // After "greenish" the bar still shows the earlier green, while the call itself reported
        // success.
        assertNotNull(background(bar, Color.GREEN));
        assertEquals(true, call(page, "setNavigationBarStyle", "{\"title\":\"\"}").get("success"));
        // An empty title clears the bar, so "Orders" is no longer shown.
        assertNull(AppStartRule.shown(bar, "Orders"));
    }

    @Test
    public void shareTinyAppMsgStartsAShareOfTheTitleAndUrl() throws Exception {
        Page page = openApp();
        // This JSAPI reports its result under "shareResult", not "success".
        assertEquals(true, call(page, "shareTinyAppMsg", "{\"title\":\"Look\",\"url\":\"https://m.example.com/s\"}").get("shareResult"));
        // The share goes out as a chooser intent wrapping an ACTION_SEND, read from the activity's
        // queue of started activities.
        Intent started = shadowOf(page.getPageContext().getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title and the url joined by one space.
        assertEquals("Look https://m.example.com/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Page openApp() throws Exception {
        // Alternating file names and contents: a blank page, a worker that registers an empty App,
        // and an app.json with two pages, a window title and colour, and one tab per page.
        start.writePackage("app.zip", "index.html", "<html></html>", "index.worker.js", "App({});",
                "app.json", "{\"pages\":[\"pages/index/index\",\"pages/mine/mine\"],"
                        + "\"window\":{\"defaultTitle\":\"Shop\",\"titleBarColor\":\"#0000ff\"},"
                        + "\"tabBar\":{\"items\":[{\"pagePath\":\"pages/index/index\",\"name\":\"Home\"},"
                        + "{\"pagePath\":\"pages/mine/mine\",\"name\":\"Mine\"}]}}");
        // APP_ID is pointed at version 1.0.0 of the "app.zip" written just above.
        start.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        return start.openApp(APP_ID).getActivePage();
    }

    /**
     * Parses the JSON text into a JSONObject, so that each test can write its parameters inline.
     */
    private static JSONObject call(Page page, String action, String params) throws Exception {
        return AppStartRule.call(page, action, JSON.parseObject(params));
    }

    /**
     * Only a ColorDrawable background of exactly that colour with alpha 255 matches. A translucent
     * or non-colour background does not count.
     */
    private static View background(View view, int color) {
        return AppStartRule.find(view, v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == color && v.getBackground().getAlpha() == 255);
    }
}
