/*
 * Forwards native-to-render messages into a WebView as JavaScript. executeSendToRender records the
 * callback and calls sendToWebView, either at once or on the UI executor. sendToWebView builds a
 * JSON message and passes it to sendJsApiResponse. That method wraps it in a guarded
 * AlipayJSBridge._invokeJS call, and runJavaScript runs the result on the UI executor. The WebView
 * is resolved once, in the constructor.
 */
package com.alibaba.triver.triver_render.render;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.RenderCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.common.bridge.BaseRenderBridgeImpl;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.triver_render.R;
import com.uc.webview.export.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TriverRenderBridge extends BaseRenderBridgeImpl {
    private static final String LOG_TAG = "TBWebEngine:" + TriverRenderBridge.class.getSimpleName();
    private WebView webView;
    /**
     * Callbacks keyed by event id, filled by executeSendToRender. A concurrent map, because puts
     * can come from any calling thread.
     */
    private Map<String, SendToRenderCallback> callbacks;

    private static List<String> jsEventNames = new ArrayList<>();
    private static List<String> nativeApiNames = new ArrayList<>();
    static {
        jsEventNames.add("JSPlugin_AlipayH5Share");
        jsEventNames.add("beforeunload");
        jsEventNames.add("message");
        jsEventNames.add("nbcomponent.canrender");

        nativeApiNames.add("showNetWorkCheckActivity");
        nativeApiNames.add("showUCFailDialog");
        nativeApiNames.add("setKeyboardType");
        nativeApiNames.add("monitorH5Performance");
        nativeApiNames.add("getStartupParams");
    }

    /**
     * Uses the render's view if it is a WebView, else a child with id triver_webview_id. If
     * neither matches, webView stays null.
     */
    public TriverRenderBridge(Node node, Render render) {
        super(node);
        View uiView = render.getView();
        RVLogger.e(LOG_TAG, "WVRenderBridge init: " + (uiView instanceof WebView));
        if (uiView instanceof WebView) {
            webView = (WebView) uiView;
        } else if (uiView.findViewById(R.id.triver_webview_id) instanceof WebView) {
            webView = (WebView) uiView.findViewById(R.id.triver_webview_id);
        }

        callbacks = new ConcurrentHashMap<>();
    }


    /**
     * send msg to js
     *
     * @param jsonParam data will be transmitted to JS
     */
    public void sendJsApiResponse(JSONObject jsonParam) {
        // data need be escape
        String jsonStr = JSON.toJSONString(jsonParam.toJSONString());
        String jsApiStr = "AlipayJSBridge._invokeJS(" + jsonStr + ")";
        // The typeof check keeps the call from throwing before the bridge script has defined
        // AlipayJSBridge.
        String javaScript = "javascript:(function(){" + "if(typeof AlipayJSBridge === 'object'){"
                + jsApiStr +"}})();" ;
        runJavaScript(javaScript);
        RVLogger.d(LOG_TAG, "jsapi rep:" + jsApiStr);
    }

    /**
     * Empty scripts are dropped. Others are posted to the UI executor, because WebView calls must
     * run on the UI thread.
     */
    public void runJavaScript(final String javaScript) {
        if (TextUtils.isEmpty(javaScript)) {
            return;
        }
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                evaluateScript(javaScript);
            }
        });
    }

    /**
     * evaluate JS script
     *
     * @param script JS script
     */
    private void evaluateScript(final String script) {
        try {
            // Only scripts starting with "javascript" run. API 19+ uses evaluateJavascript; older
            // versions fall back to loading the script as a URL.
            if (script.startsWith("javascript")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(script);
                }
            }
        } catch (Throwable e) {
            RVLogger.e(LOG_TAG, "loadUrl exception.", e);
        }
    }

    @Override
    public void executeSendToRender(final RenderCallContext context, final SendToRenderCallback callback) {
        if (callback != null) {
            String eventId = context.getEventId();
            callbacks.put(eventId, callback);
        }

        // Only a config value of "yes" (any case) moves delivery to the UI thread. Otherwise
        // sendToWebView runs on the caller's thread. Either way its errors are logged, not thrown.
        if (!"yes".equalsIgnoreCase(RVProxy.get(RVConfigService.class).getConfigWithProcessCache("h5_postWebOnUi", null))) {
            try {
                sendToWebView(context, callback);
            } catch (Throwable e) {
                RVLogger.e(LOG_TAG, e);
            }
        } else {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendToWebView(context, callback);
                    } catch (Throwable e) {
                        RVLogger.e(LOG_TAG, e);
                    }
                }
            });
        }
    }

    public void sendToWebView(RenderCallContext context, SendToRenderCallback callback) {
        JSONObject json = new JSONObject();

        // Any action containing "cameraFrame" is dropped without sending.
        if (!TextUtils.isEmpty(context.getAction())
                && context.getAction().contains("cameraFrame")) {
            return;
        }
        // clientId carries the event id, so the page-side bridge can match it to its pending call.
        json.put("clientId", context.getEventId());
        json.put("func", context.getAction());
        json.put("param", context.getParam());
        json.put("msgType", context.getType());
        json.put("keepCallback", Boolean.valueOf(context.getKeep()));

        sendJsApiResponse(json);
    }

}
