/*
 * Opens an app with AppStartRule and plays the console message that the page's bridge script would
 * send for a getNetworkType call. It then polls the web view's evaluated scripts until an answer
 * addressed to the same clientId turns up. The message prefix is built from JsBridgeInjector's
 * token for this page, so the test passes only if the injected script and the console handler
 * agree on that token.
 */
package com.alibaba.triver.triver_render.render;

import static org.junit.Assert.assertTrue;

import android.webkit.ConsoleMessage;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.testing.AppStartRule;
import com.uc.webview.export.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's bridge: a JSAPI call that the page script sends as a console message reaches the program's JSAPI, and its answer goes back into the page. */
@RunWith(RobolectricTestRunner.class)
public class TriverRenderBridgeTest {
    private static final String APP_ID = "3000000000000001";

    @Rule
    public AppStartRule start = new AppStartRule(APP_ID);

    @Test
    public void aJsapiCallFromThePageReachesItsExtensionAndItsAnswerGoesBack() throws Exception {
        Page page = start.openApp(APP_ID).getActivePage();
        WebView webView = AppStartRule.webView(page);
        String prefix = JsBridgeInjector.getBridgeToken(page) + "h5container.message: ";
        // the injected bridge script sends the page's messages with the page's token
        assertTrue(webView.getScripts().toString().contains(prefix));

        // The JSON carries the clientId used to find the answer, the JSAPI name and an empty param
        // object; the source and line number are not used by any assertion.
        webView.getWebChromeClient().onConsoleMessage(new ConsoleMessage(prefix
                + "{\"clientId\":\"page_1\",\"func\":\"getNetworkType\",\"param\":{}}", "", 1, ConsoleMessage.MessageLevel.LOG));
        String answer = null;
        // The answer is not there at once, so the loop idles the main looper and rescans the
        // evaluated scripts for up to 10 seconds. It stops at the first pass that finds an
        // _invokeJS call naming page_1.
        for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end; ) {
            AppStartRule.idle();
            // Scans an array copy of the scripts rather than the collection itself.
            for (String script : webView.getScripts().toArray(new String[0])) {
                if (script.contains("AlipayJSBridge._invokeJS(") && script.contains("page_1")) {
                    answer = script;
                }
            }
        }
        // String.valueOf puts the found script, or "null" if none came before the deadline, into
        // the failure message.
        assertTrue(String.valueOf(answer), answer != null && answer.contains("networkType"));
    }
}
