package com.alibaba.triver.bridge;

import static com.alibaba.triver.testing.AppStartRule.appInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        start.writePackage("app.zip", "index.html", "<html></html>", "index.worker.js", "App({});",
                "app.json", "{\"pages\":[\"pages/index/index\",\"pages/mine/mine\"],"
                        + "\"window\":{\"defaultTitle\":\"Shop\",\"titleBarColor\":\"#0000ff\"},"
                        + "\"tabBar\":{\"items\":[{\"pagePath\":\"pages/index/index\",\"name\":\"Home\"},"
                        + "{\"pagePath\":\"pages/mine/mine\",\"name\":\"Mine\"}]}}");
        start.appInfos(appInfo(APP_ID, "1.0.0", "app.zip"));
        return start.openApp(APP_ID).getActivePage();
    }

    private static JSONObject call(Page page, String action, String params) throws Exception {
        return AppStartRule.call(page, action, JSON.parseObject(params));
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
