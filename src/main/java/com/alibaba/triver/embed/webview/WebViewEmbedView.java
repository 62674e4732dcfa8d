/*
 * Embeds a mini-program web-view by creating a nested page node whose render provides the native
 * view that is placed inside the outer page. onCreate builds that inner page from the outer app's
 * and page's params, and must run first, because every later method uses the render it stores.
 * onReceivedRender loads the component's src into the inner render, reports a monitoring point
 * and, behind a remote switch, enables the WindVane JS bridge only for trusted URLs; onDestroy
 * exits the inner page and turns the bridge back on. postMessage calls are forwarded into the
 * inner render, while sendEvent goes out through the outer page's worker. A 100% width and height
 * style makes a layout listener keep the inner view the same size as the outer page view.
 */
package com.alibaba.triver.embed.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.EmbedType;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageStatus;

import java.util.HashMap;
import java.util.Map;

public class WebViewEmbedView extends BaseEmbedView {
    /**
     * Render of the inner page, assigned in onCreate; getView, getSnapshot, onDestroy and the
     * layout listener dereference it without a prior onCreate check.
     */
    Render render;
    private static final String logTag = "EmbedWVWebView";
    public static final String postMessageAction = "postMessage";
    public static final String onToWebViewMessageAction = "onToWebViewMessage";
    public static final String webViewType = "web-view";

    private Page innerPage;
    private String appId;
    /**
     * Written only by applyStyle when a non-empty style string arrives, so a later change without
     * a style keeps the old value; the layout listener reads it again when its delayed task runs.
     */
    private boolean fullSize;//小程序的webview的style宽高都是100%时为true

    @Override
    public String getType() {
        return "webview";
    }

    @Override
    public void onCreate(Map<String, String> styleParams) {
        super.onCreate(styleParams);
        RVLogger.e(logTag, "onCreate in");

        // Create inner page & render. Save as innerPage.
        CreateParams createParams = new CreateParams();
        // The inner render reuses the outer render's start params and is flagged for embedded use.
        createParams.startParams = mOuterPage.getRender().getStartParams();
        createParams.useForEmbed = true;
        Bundle params = BundleUtils.clone(mOuterApp.getStartParams());
        // The inner page's start params carry the outer app's id under the web-view tag key.
        params.putString("MINI-PROGRAM-WEB-VIEW-TAG", mOuterApp.getAppId());
        // The inner page takes the outer page's URI and its own copy of the scene params, and is
        // created as a FULL embed.
        innerPage = new PageNode(mOuterApp, mOuterPage.getPageURI(), params, BundleUtils.clone(mOuterApp.getSceneParams()), EmbedType.FULL);

        mOuterApp.pushChild(innerPage);

        innerPage.bindContext(mOuterPage.getPageContext());

        // Stores this embed view's id in the inner page's scene params, tying that page back to
        // this component.
        innerPage.getSceneParams().putString("ariverEmbedViewId", mViewId);
        render = innerPage.getRender();

        // 内部页面退出时，外部页面一起退出
        mOuterPage.setExitListener(new Page.ExitListener() {
            @Override
            public void onExit() {
                RVLogger.e(logTag, "OUTER EXIT");
            }
        });
        innerPage.setExitListener(new Page.ExitListener() {
            @Override
            public void onExit() {
                RVLogger.e(logTag, "IN EXIT");
                // The outer page may already be gone when the inner page exits, so the exit call
                // is skipped then.
                if (mOuterPage != null) {
                    mOuterPage.exit(true);
                }
            }
        });
    }

    @Override
    public View getView(final int width, final int height, String outerContainerId, final String outerViewId, Map<String, String> styleParams) {
        RVLogger.d(logTag, "getView, width:"+width+", height:"+height);
        // Any appId given here makes onReceivedRender refuse to load the URL.
        if (styleParams!=null && styleParams.containsKey("appId")){
            appId = styleParams.get("appId");
        }
        // When either size is 0 the view keeps its current layout params; for example, 375 by 0
        // leaves them unchanged.
        View view = render.getView();
        //没传width height时，不覆盖width&height
        if (width!=0 && height!=0)
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    @Override
    public void onReceivedMessage(String action, final JSONObject data, final BridgeCallback callback) {
        RVLogger.e(logTag, "onReceivedMessage:" + data.toJSONString());
        // Only postMessage is handled; any other action is logged and the callback is not used.
        if (postMessageAction.equals(action)) {
            // Without an inner page or render, because onCreate has not run, the message is
            // dropped silently.
            if (innerPage == null || render == null) {
                RVLogger.d(logTag, "onReceivedMessage...mEmbedPage is null");
                return;
            }
            // Missing data is reported to the inner render as an error object with code 2 instead
            // of a message.
            if (data == null) {
                RVLogger.d(logTag, "onReceivedMessage...actionType=" + action);
                JSONObject errorRes = new JSONObject();
                errorRes.put("error", 2);
                errorRes.put("errorMessage", "data is null");
                EngineUtils.sendToRender(render, onToWebViewMessageAction, errorRes, null);
                return;
            }
            // Input such as {"callback":3,"res":{...}} is re-wrapped as
            // {"data":{"callback":3,"res":{...}}} and sent to the inner render as
            // onToWebViewMessage.
            int callbackId = JSONUtils.getInt(data, "callback");
            JSONObject resultJson = JSONUtils.getJSONObject(data, "res", null);
            JSONObject result = new JSONObject();
            result.put("callback", callbackId);
            result.put("res", resultJson);
            JSONObject finalData = new JSONObject();
            finalData.put("data", result);
            EngineUtils.sendToRender(render, onToWebViewMessageAction, finalData, null);
        } else {
            RVLogger.d(logTag, "onReceivedMessage...need not process actionType=" + action);
        }
    }

    @Override
    public void sendEvent(String event, JSONObject params, IEmbedCallback callback) {
        if (mOuterPage == null) {
            throw new IllegalStateException("You should call super.onCreate first!!!");
        } else {
            JSONObject data = new JSONObject();
            // onToWebViewMessage is sent under its own name; any other event, such as "load",
            // becomes "nbcomponent.webview.load".
            String eventName = event.equals(onToWebViewMessageAction) ? event : "nbcomponent." + this.getType() + "." + event;
            // The caller's params object itself gets an "element" entry with this view's id; with
            // null params the event carries an empty object.
            if (params != null) {
                params.put("element", this.mViewId);
                data.put("data", params);
            }
            Render render = this.mOuterPage.getRender();
            SendToRenderCallback finalCallback = new SendToRenderCallback() {
                @Override
                public void onCallBack(JSONObject response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }

                }
            };
            // Events go through the outer page's render and the worker found for it, not through
            // the inner render.
            EngineUtils.sendToRender(render, render.getEngine().getEngineRouter().getWorkerById(EngineUtils.getWorkerId(render)), eventName, data, finalCallback);
        }
    }

    @Override
    public void onReceivedRender(JSONObject data, BridgeCallback callback) {
        RVLogger.e(logTag, "onReceivedRender:" + data.toJSONString());
        String url = data.getString("src");
        RVLogger.d(logTag, "onReceivedRender...url=" + url);
        // The UT page status is updated only when the src contains "ignore2006=1" and the app
        // context is an Activity.
        if (!TextUtils.isEmpty(url) && url.indexOf("ignore2006=1") >= 0 && mOuterApp != null && mOuterApp.getAppContext().getContext() instanceof Activity){
            UTAnalytics.getInstance().getDefaultTracker().updatePageStatus(mOuterApp.getAppContext().getContext(), UTPageStatus.UT_H5_IN_WebView);
        }
        // Loading happens only when getView received no appId.
        if (TextUtils.isEmpty(appId)) {
            LoadParams loadParams = new LoadParams();
            loadParams.url = url;
            render.load(loadParams);
            // 上报web-view组件监控
            try {
                // Monitoring runs inside a catch-all, so a failure there is only logged and does
                // not stop the bridge setup or the response.
                TriverLaunchPointer pointer = TriverLaunchPointer.build()
                        .setApp(mOuterApp)
                        .setStartParams(mOuterApp.getStartParams())
                        .setStatus(1.0)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverComponent(pointer, WebViewEmbedView.webViewType, url);
            } catch (Throwable e) {
                RVLogger.w(logTag, e.getMessage());
            }
            // The bridge flag is set on the shared WVJsBridge instance, so it also applies beyond
            // this view until it is changed again, for example in onDestroy.
            if (TROrangeController.enableWVJSBridgeEnable()) {
                if (!WVServerConfig.isTrustedUrl(url)) {
                    //不在白名单内，jsbridge不可以用
                    WVJsBridge.getInstance().setEnabled(false);
                } else {
                    //只有在白名单内才可使用jsbridge
                    WVJsBridge.getInstance().setEnabled(true);
                }
            }
            // Success is sent as soon as the load is requested.
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        } else {
            // A non-empty appId is answered with error code 2 and no load.
            callback.sendBridgeResponse(new BridgeResponse.Error(2, "EmbedID is null"));
        }

    }

    @Override
    public void onWebViewResume() {
    }

    @Override
    public void onWebViewPause() {
    }

    @Override
    public void onAttachedToWebView() {
    }

    @Override
    public void onDetachedToWebView() {
    }


    @Override
    public void onDestroy() {
        // Exiting the inner page may fire the exit listener set in onCreate, which also exits the
        // outer page, before the base class is torn down.
        if (innerPage != null) {
            innerPage.exit(true);
        }
        super.onDestroy();
        render.destroy();
        // With the switch on, the bridge is re-enabled, undoing any disable caused by an untrusted
        // URL in onReceivedRender.
        if (TROrangeController.enableWVJSBridgeEnable()) {
            WVJsBridge.getInstance().setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onEmbedViewVisibilityChanged(int i) {

    }

    @Override
    public Bitmap getSnapshot() {
        // The snapshot is drawn from the inner render's view.
        return takeSnapshot(render.getView());
    }

    private boolean isStyleEnabled() {
        // Always true, so applyStyle returns early only when styleParams is null.
        return true;
    }

    //截屏
    private Bitmap takeSnapshot(View view) {
        if (view == null) {
            return null;
        }
        // The bitmap matches the view's current size; Bitmap.createBitmap throws if either size is
        // 0, for example on a view not yet laid out.
        int snapshotWidth = view.getWidth();
        int snapshotHeight = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Re-applies the view's current bounds before it is drawn into the canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Drawable bgDrawable = view.getBackground();
        // The background, or white when there is none, is painted first so transparent parts of
        // the view come out opaque.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bmp;
    }

    private JSONObject wrapData(JSONObject data) {
        JSONObject eventData = null;
        if (data != null && !data.isEmpty()) {
            eventData = new JSONObject();
            data.put("data", data);
        }
        return eventData;
    }

    /**
     * Sets fullSize from the "style" attribute and, while it is true, attaches the layout listener
     * to the inner render's view.
     */
    private void applyStyle(Map<String, String> styleParams){
        if (styleParams == null || !isStyleEnabled()) {
            return;
        }

        String style = styleParams.get("style");

        if(!TextUtils.isEmpty(style)) {
            boolean isWidthFullPercent = false;
            boolean isHeightFullPercent = false;

            // For "width: 100%; height:100%" the trimmed parts split on ':' into "100%" and
            // "100%", so fullSize becomes true; "width:50%;height:100%" gives false.
            String[] spiltStyleArray = style.split(";");
            if (spiltStyleArray != null && spiltStyleArray.length > 0) {
                for (String s : spiltStyleArray) {
                    // The scan stops once both dimensions are known to be 100%.
                    if (isWidthFullPercent && isHeightFullPercent) {
                        break;
                    }
                    String originStyle = s.trim();
                    if (originStyle.startsWith("width:")) {
                        String[] width = originStyle.split(":");
                        // A declaration whose value contains another ':' splits into more than two
                        // parts and is ignored.
                        if (width != null && width.length == 2) {
                            isWidthFullPercent = TextUtils.equals(width[1].trim(), "100%");
                        }
                    } else if (originStyle.startsWith("height:")) {
                        String[] height = originStyle.split(":");
                        if (height != null && height.length == 2) {
                            isHeightFullPercent = TextUtils.equals(height[1].trim(), "100%");
                        }
                    }
                }
            }
            this.fullSize = isWidthFullPercent && isHeightFullPercent;
        }
        // Removing before adding keeps repeated param changes from registering the listener more
        // than once.
        if (this.fullSize && render.getView() != null) {
            render.getView().removeOnLayoutChangeListener(this.layoutChangeListener);
            render.getView().addOnLayoutChangeListener(this.layoutChangeListener);
        }

    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The resize check runs on the main thread about 16 ms after the layout change, and
            // reads fullSize again at that time.
            ExecutorUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (fullSize) {
                        try {
                            if (render != null && mOuterPage != null) {

                                View outerPageView = mOuterPage.getRender().getView();
                                View myPageView = render.getView();
                                int outterPageWidth = outerPageView.getWidth();
                                int outterPageHeight = outerPageView.getHeight();
                                // For example, an outer view of 1080x1920 and an inner one of
                                // 1080x1700 sets the inner layout params to 1080x1920; params
                                // already equal are left alone, so no extra layout pass is
                                // requested.
                                if (myPageView.getWidth() != outterPageWidth || myPageView.getHeight() != outterPageHeight) {
                                    ViewGroup.LayoutParams layoutParams = myPageView.getLayoutParams();
                                    if (layoutParams != null && (layoutParams.width != outterPageWidth || layoutParams.height != outterPageHeight)) {
                                        layoutParams.width = outterPageWidth;
                                        layoutParams.height = outterPageHeight;
                                        myPageView.setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            RVLogger.e(logTag, "onLayoutChange exception:", e);
                        }
                    }
                }
            }, 16);//延迟约一帧的时间
        }
    };

    @Override
    public void onParamChanged(String[] attrs, String[] params) {
        try {
            super.onParamChanged(attrs, params);
            // attrs[i] is paired with params[i]; a shorter params array throws, and the exception
            // is caught and logged below, so the style is not applied.
            final Map<String, String> styleParams = new HashMap<String, String>();
            for (int i = 0; i < attrs.length; i++) {
                styleParams.put(attrs[i], params[i]);
            }
            applyStyle(styleParams);
        } catch (Exception e) {
            RVLogger.e(logTag, "onParamChanged exception:", e);
        }
    }

}
