/*
 * Receives web view console output and turns bridge messages from the page into native API calls,
 * replying back through the render bridge. onConsoleMessage posts each message to the given
 * handler. There it reports lines that look like errors, then lets handleJsMessage check for the
 * page token plus MESSAGE_PREFIX. Valid messages become a NativeCallContext, and the native reply
 * returns as a "callback" render message with the same clientId and func. It also updates the
 * title bar for some embedded web-view pages.
 */
package com.alibaba.triver.triver_render.render;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.engine.api.bridge.model.RenderCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.model.FrameType;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.uc.webview.export.WebView;

import java.util.HashMap;
import java.util.Map;

public class TriverWebChromeClient extends WVUCWebChromeClient {
    private static final String LOG_TAG = "TBWebEngine:" + TriverWebChromeClient.class.getSimpleName();

    private NativeBridge nativeBridge;
    private RenderBridge renderBridge;
    private Page page;
    private Handler handler;

    /**
     * In a bridge message this follows the page's bridge token directly, ahead of the JSON body.
     */
    private static final String MESSAGE_PREFIX = "h5container.message: ";

    public TriverWebChromeClient(Page page, NativeBridge nativeBridge, RenderBridge renderBridge, @NonNull Handler handler) {
        this.page = page;
        this.nativeBridge = nativeBridge;
        this.renderBridge = renderBridge;
        this.handler = handler;
    }

    /**
     * Always returns true, so the default console handling runs only when the posted task calls
     * super for a non-bridge message. Messages without a page are logged and swallowed.
     */
    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        if (consoleMessage != null && page != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final String source = consoleMessage.message();
                    // Case-insensitive "error" match, excluding two known names. "TypeError: x" is
                    // reported; "onError called" is not.
                    if (!TextUtils.isEmpty(source)
                            && source.toLowerCase().contains("error")
                            && !source.contains("ShopComponentError")
                            && !source.contains("onError")
                    ) {
                        Map<String, String> errorParams = new HashMap<>();
                        errorParams.put("errorMessage", source);
                        // Shop apps and other mini programs are reported under different
                        // categories with the same event code.
                        if (page != null && TRiverUrlUtils.isShop(page.getApp())) {
                            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL",
                                    "店铺-Render报错",
                                    "Render报错，页面白屏",
                                    new HashMap<String, String>(),
                                    errorParams);
                        } else {
                            RVProxy.get(RVMonitor.class).error(null, "RV_PAGE_ABNORMAL",
                                    "小程序-Render报错",
                                    "Render报错，页面白屏",
                                    new HashMap<String, String>(),
                                    errorParams);
                        }
                        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                        // The "renderJSError" point is added at most once per launch record.
                        if (launchMonitorData != null && !launchMonitorData.containsKey("renderJSError")) {
                            launchMonitorData.addPoint("renderJSError");
                        }
                        JSONObject logData = new JSONObject();
                        logData.put("message", source);
                        TriverRemoteLog
                                .logEventWithPage("Triver/Runtime/JSFramework", "RENDER_JS_ERROR", TRiverUtils.getSessionId(page), page, logData);
                    }

                    if (page != null && page.getPageContext() != null && CommonUtils.isApkDebug()) {
                        RVProxy.get(RVMonitor.class).flowLog(
                                "MessageChannel::r2w",
                                source,
                                "Render",
                                "", "", null
                        );
                    }
                    // Bridge messages are consumed here; anything else gets the base class's
                    // console handling.
                    if (!handleJsMessage(source)) {
                        TriverWebChromeClient.super.onConsoleMessage(consoleMessage);
                    }
                }
            });
            return true;
        }
        RVLogger.d(LOG_TAG, "onConsoleMessage input illegal: " + consoleMessage + ", " + page);
        return true;
    }

    /**
     * Returns true only if the message starts with this page's token plus MESSAGE_PREFIX and
     * carries a JSON object with a non-empty clientId. The call is then handed to the native
     * bridge asynchronously. Every other case returns false.
     */
    private boolean handleJsMessage(String msgText) {
        if (TextUtils.isEmpty(msgText) || page == null) {
            return false;
        }

        // Once the page has exited, only onAppPerfEvent internal calls are still accepted.
        if (page.isExited() && !isAppPerfEvent(msgText)) {
            return false;
        }

        RVLogger.e(LOG_TAG, msgText);

        //bridgeToken 放在jsapi 最前
        String header = JsBridgeInjector.getBridgeToken(page) + MESSAGE_PREFIX;

        if (msgText.startsWith(header)) {
            // 校验token
            String jsonStr = msgText.replaceFirst(header, "");
            // 格式检测
            JSONObject json = JSONUtils.parseObject(jsonStr);
            if (json != null && !json.isEmpty()) {
                final String clientId = JSONUtils.getString(json, "clientId");
                final String func = JSONUtils.getString(json, "func");
                final JSONObject param = JSONUtils.getJSONObject(json, "param", null);
                // clientId becomes the reply's event id, so without it the reply could not be
                // routed.
                if (TextUtils.isEmpty(clientId)) {
                    RVLogger.d(LOG_TAG, "clientId IS empty");
                    return false;
                }
                final NativeCallContext nativeCallContext = new NativeCallContext.Builder().name(func).params(param).node(page).id(clientId).render(page.getRender()).build();
                final long startTime = System.currentTimeMillis();
                // The reply is sent with keep false whatever the native side passes in keep. Only
                // the monitoring differs between the two outcomes.
                nativeBridge.sendToNative(nativeCallContext, new SendToNativeCallback() {
                    @Override
                    public void onCallback(JSONObject response, boolean keep) {
                        // A missing "error" key reads as 0 and counts as success (status 1.0). A
                        // nonzero error records status 0.0 and attaches the response text.
                        int error = JSONUtils.getInt(response, "error", 0);
                        if (error == 0) {
                            RenderCallContext renderCallContext = RenderCallContext.newBuilder(page.getRender())
                                    .action(func)
                                    .eventId(clientId)
                                    .type("callback")
                                    .keep(false)
                                    .param(response).build();
                            renderBridge.sendToRender(renderCallContext, null);
                            // Monitoring runs after the reply is sent, and its exceptions are only
                            // logged, so a monitoring failure cannot block the reply.
                            try {
                                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                                    RVProxy.get(RVMonitor.class).flowLog(
                                            "RENDER_API_SUCCESS",
                                            nativeCallContext.getId()
                                                    + "____" + func + "____" + param + "____" + page.getPageURI() + "____" + "TimeCost="
                                                    + (System.currentTimeMillis() - startTime),
                                            "Api",
                                            page != null && page.getApp() != null ? page.getApp().getAppId() : "",
                                            page != null ? page.getPageURI(): "",
                                            response
                                            );
                                }
                                if (page != null && page.getApp() != null) {
                                    TriverLaunchPointer pointer = TriverLaunchPointer.build()
                                            .setApp(page.getApp())
                                            .setStartParams(page.getApp().getStartParams())
                                            .setStage("JSAPI").setStatus(1.0).create();
                                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, nativeCallContext.getName(), (double) error, "");
                                }
                            } catch (Exception e) {
                                RVLogger.w(Log.getStackTraceString(e));
                            }
                        } else {
                            RenderCallContext renderCallContext = RenderCallContext.newBuilder(page.getRender())
                                    .action(func)
                                    .eventId(clientId)
                                    .type("callback")
                                    .keep(false)
                                    .param(response).build();
                            renderBridge.sendToRender(renderCallContext, null);
                            try {
                                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                                    RVProxy.get(RVMonitor.class).flowLog(
                                            "RENDER_API_FAILED",
                                            nativeCallContext.getId()
                                                    + "____" + func + "____" + param + "____" + page.getPageURI() + "____" + clientId + "____" + "TimeCost="
                                                    + (System.currentTimeMillis() - startTime),
                                            "Api",
                                            page != null && page.getApp() != null ? page.getApp().getAppId() : "",
                                            page != null ? page.getPageURI(): "",
                                            response
                                    );
                                }
                                if (page != null && page.getApp() != null) {
                                    TriverLaunchPointer pointer = TriverLaunchPointer.build()
                                            .setApp(page.getApp())
                                            .setStartParams(page.getApp().getStartParams())
                                            .setStage("JSAPI").setStatus(0.0).create();
                                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, nativeCallContext.getName(), (double) error, response.toJSONString());
                                }
                            } catch (Exception e) {
                                RVLogger.w(Log.getStackTraceString(e));
                            }
                        }

                    }
                });

            } else {
                RVLogger.d(LOG_TAG, "msgText json object is empty");
                return false;
            }
        } else {
            // Non-bridge lines are logged per app, except the bridge's own startup and invokeJS
            // messages.
            if (!msgText.startsWith("invokeJS msgType") && !msgText.contains("load AlipayJSBridge")
                && page.getApp() != null) {
                RVLogger.d("NBH5AppContentLog",
                        "AppId/" + (page.getApp() != null ? page.getApp().getAppId() : "") + "," + msgText);
            }
            //校验header
            int index = msgText.indexOf(MESSAGE_PREFIX);
            if (index >= 0 && msgText.length() > index) {
                String prefixStr = msgText.substring(0, index);
                RVLogger.d(LOG_TAG, "handleMsgFromJS token invalid! prefixStr = " + prefixStr);
            }
            return false;
        }
        return true;
    }


    /**
     * Detects an internalAPI call whose param.method is "onAppPerfEvent", using the same header
     * and clientId rules as handleJsMessage. Any exception, including a missing param object,
     * yields false.
     */
    private boolean isAppPerfEvent(String msgText) {
        try {
            String header = JsBridgeInjector.getBridgeToken(page) + MESSAGE_PREFIX;
            String jsonStr = null;
            if (msgText.startsWith(header)) {
                jsonStr = msgText.replaceFirst(header, "");
            }
            // 格式检测
            JSONObject json = JSONUtils.parseObject(jsonStr);
            if (json == null || json.isEmpty()) {
                RVLogger.d(LOG_TAG, "isOnAppPerfEvent msgText json object is empty");
                return false;
            }
            final String clientId = JSONUtils.getString(json, "clientId");
            final String func = JSONUtils.getString(json, "func");
            final JSONObject param = JSONUtils.getJSONObject(json, "param", null);
            if (TextUtils.isEmpty(clientId)) {
                RVLogger.d(LOG_TAG, "isOnAppPerfEvent clientId is empty");
                return false;
            }

            boolean isOnAppPerfEvent = TextUtils.equals(func, "internalAPI");
            if (!isOnAppPerfEvent) {
                return false;
            }

            boolean isOnAppPerfEventMethod = TextUtils.equals(param.getString("method"), "onAppPerfEvent");
            return isOnAppPerfEventMethod;
        } catch (Exception e) {
            RVLogger.d(LOG_TAG, "isOnAppPerfEvent called with exception : " + e);
        }
        return false;
    }

    /**
     * Titles starting with "http" are skipped. The title bar is updated only for pages started
     * with MINI-PROGRAM-WEB-VIEW-TAG in apps whose frame type is tool or pri.
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);

        if (!TextUtils.isEmpty(title) && title.startsWith("http")) {
            return;
        }

        if (page.getStartParams() != null
            && page.getStartParams().containsKey("MINI-PROGRAM-WEB-VIEW-TAG")
            && page.getPageContext() != null && page.getPageContext().getTitleBar() != null
            && page.getApp() != null
            && (FrameType.isTool(CommonUtils.getAppFrameType(page.getApp()))
                || FrameType.isPri(CommonUtils.getAppFrameType(page.getApp())))){
            page.getPageContext().getTitleBar().setTitle(title, null, null, null, false);
        }
    }
}
