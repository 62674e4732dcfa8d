package com.alibaba.triver.triver_render.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TriverRenderBridgeTest {

    public static class EchoBridgeExtension implements BridgeExtension {
        String received;

        @ActionFilter
        public void echo(@BindingParam("text") String text, @BindingCallback BridgeCallback callback) {
            received = text;
            JSONObject result = new JSONObject();
            result.put("text", "echo:" + text);
            callback.sendJSONResponse(result);
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onFinalized() {
        }

        @Override
        public Permission permit() {
            return null;
        }
    }

    @Test
    public void aJsapiCallFromThePageReachesTheExtensionAndItsAnswerGoesBack() throws Exception {
        TriverWebViewRender render = RenderTestSupport.loadedRender();
        Page page = (Page) render.getPage();
        EchoBridgeExtension extension = new EchoBridgeExtension();
        ExtensionManager.register(BridgeExtension.class, extension, page);
        WMLTRWebView webView = (WMLTRWebView) render.getView();

        String message = JsBridgeInjector.getBridgeToken(page) + "h5container.message: "
                + "{\"clientId\":\"c1\",\"func\":\"echo\",\"param\":{\"text\":\"hi\"}}";
        webView.getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
        ShadowWebView core = shadowOf((WebView) webView.getCoreView());
        for (int i = 0; i < 200 && !String.valueOf(core.getLastEvaluatedJavascript()).contains("AlipayJSBridge._invokeJS("); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals("hi", extension.received);
        String script = core.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("AlipayJSBridge._invokeJS("));
        assertTrue(script, script.contains("\\\"clientId\\\":\\\"c1\\\""));
        assertTrue(script, script.contains("echo:hi"));
    }
}
