package com.alibaba.triver.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.testing.AppStartRule;
import com.uc.webview.export.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TriverBackKeyDownExtensionTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void backOnTheFirstPageAsksThePageToCloseTheAppInsteadOfPoppingIt() throws Exception {
        ActivityController<? extends Activity> container = start.open("https://m.example.com/app?_ariver_appid=" + APP_ID + "&page=pages/index/index");
        App app = AppStartRule.app(container);
        Page page = app.getActivePage();

        container.get().onBackPressed();
        AppStartRule.idle();
        assertSame(page, app.getActivePage());
        assertFalse(app.isExited());
        // the page gets the closeWindow event with an id its answer can name
        String script = shadowOf((android.webkit.WebView) webView(page.getRender().getView()).getCoreView()).getLastEvaluatedJavascript();
        String message = script.substring(script.indexOf("_invokeJS(") + "_invokeJS(".length(), script.lastIndexOf(")}})"));
        JSONObject event = JSON.parseObject(JSON.parseArray("[" + message + "]").getString(0));
        assertEquals("closeWindow", event.getString("func"));
        assertNotNull(event.getString("clientId"));
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
