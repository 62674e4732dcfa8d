package com.alibaba.triver.triver_render.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.ariver.app.api.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TriverWebViewRenderTest {

    @Test
    public void loadsThePageUrlAndInjectsTheBridgeScript() {
        TriverWebViewRender render = RenderTestSupport.loadedRender();
        WMLTRWebView webView = (WMLTRWebView) render.getView();
        ShadowWebView core = shadowOf((WebView) webView.getCoreView());

        assertEquals(RenderTestSupport.URL, core.getLastLoadedUrl());
        String script = core.getLastEvaluatedJavascript();
        assertNotNull(script);
        assertTrue(script, script.contains("window.AlipayJSBridge = AlipayJSBridge"));
        // the page's messages must carry the page's bridge token
        Page page = (Page) render.getPage();
        assertTrue(script.contains(JsBridgeInjector.getBridgeToken(page) + "h5container.message: "));
    }
}
