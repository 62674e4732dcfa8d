/*
 * Hosts a tiny-app canvas as an embed view. onCreate loads the native canvas library, sets up the
 * Phenix image loader and builds one EmbedCanvas from the app environment, a JS channel and the
 * owning page; later view, render, message and lifecycle calls go to that canvas. onCreate must
 * run first, since the other callbacks use the canvas without a null check. Render calls also try
 * to send a single launch report until it succeeds.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.TinyAppEnv;
import com.alibaba.mobile.tinycanvas.misc.TinyImageCache;
import com.alibaba.mobile.tinycanvas.view.EmbedCanvas;
import com.alibaba.mobile.tinycanvas.widget.TinyCanvasFeature;
import com.alibaba.mobile.tinycanvas.widget.TinyCanvasListener;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.taobao.phenix.compat.TBScheduler4Phenix;
import com.taobao.phenix.intf.Phenix;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CanvasEventHost extends BaseEmbedView {

    private static final String TAG = "EmbedGCanvasView";

    public static final String PAGE_REF_KEY = "H5_PAGE_REF";
    public static final String DEFAULT_SESSION_ID = "DefaultCanvasSession";
    public static final String CANVAS_TYPE = "canvas";

    private TinyAppEnv appEnv;
    private EmbedCanvas canvas;
    private Context context;
    /**
     * Set by createAppEnv to DEFAULT_SESSION_ID, the same id for every host, and used by onDestroy
     * to remove that image group from TinyImageCache.
     */
    private String sessionId;
    private TinyCanvasFeature feature;
    /**
     * pageType keeps the latest non-empty type sent with a render call and goes into the launch
     * report; apmReported limits that report to one per host.
     */
    private String pageType = "";
    private boolean apmReported = false;

    @Override
    public void onCreate(Map<String, String> paramMap) {
        super.onCreate(paramMap);
        // Order matters: the library and plugin callback are set up before the canvas exists, and
        // context must be resolved before initPhenix and EmbedCanvas use it.
        CanvasInitializer.init();
        context = resolveContext();
        initPhenix();
        feature = createFeature();
        appEnv = createAppEnv();

        Map<String, Object> params = new HashMap<>();
        params.put("tinyAppEnv", appEnv);
        params.put("tinyCanvasFeature", feature);
        // The channel is given only a weak reference to this host.
        params.put("tinyJsChannel", new CanvasJsChannel(new WeakReference<CanvasEventHost>(this)));
        params.put("canvasSessionPayload", createCanvasPayload());
        canvas = new EmbedCanvas(context, params);
        // listener is an instance field initialized before any constructor body runs, so it is
        // already set when onCreate hands it over here.
        canvas.getTinyCanvasWidget().setListener(listener);
    }

    @Override
    public String getType() {
        return CANVAS_TYPE;
    }

    @Override
    public View getView(int width, int height, String id, String src, Map<String, String> paramMap) {
        Map<String, Object> params = new HashMap<>();
        params.put("width", width);
        params.put("height", height);
        params.put("viewId", id);
        // paramMap entries are copied after the size and id, so a key named width, height or
        // viewId replaces those values with its string.
        for (String key : paramMap.keySet()) {
            params.put(key, paramMap.get(key));
        }
        return canvas.getView(params);
    }

    @Override
    public void onReceivedMessage(String event, JSONObject params, BridgeCallback callback) {
        canvas.onReceivedMessage(event, params, callback);
    }

    @Override
    public void onReceivedRender(JSONObject params, BridgeCallback callback) {
        canvas.onReceivedRender(params, callback);
        // Success is answered here on every render, after the canvas has been given the same
        // callback.
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);

        if (params != null && !TextUtils.isEmpty(params.getString("type"))) {
            pageType = params.getString("type");
        }

        // The flag only becomes true once app info was found, so renders keep retrying the report
        // until then.
        if (!apmReported) {
            commitLaunchApm();
        }
    }

    @Override
    public void onWebViewResume() {
        canvas.onWebViewResume();
    }

    @Override
    public void onWebViewPause() {
        canvas.onWebViewPause();
    }

    @Override
    public void onAttachedToWebView() {

    }

    @Override
    public void onDetachedToWebView() {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permission, int[] result) {

    }

    @Override
    public void onEmbedViewVisibilityChanged(int visible) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canvas.onWebViewDestory();
        // Removes the image cache group of the shared default session id.
        TinyImageCache.getInstance().removeGroup(sessionId);
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    private Context resolveContext() {
        return mOuterApp.getAppContext().getContext();
    }

    private void initPhenix() {
        Phenix.instance().with(context);
        TBScheduler4Phenix.setupScheduler(true, true);
        Phenix.instance().build();
    }

    private TinyAppEnv createAppEnv() {
        // Besides building the environment, this is where sessionId gets its value, so onDestroy
        // depends on onCreate having called it.
        sessionId = DEFAULT_SESSION_ID;
        String appId = getOuterPage().getApp().getAppId();
        String path = getOuterPage().getPageURI();
        TinyAppEnv tinyAppEnv = new TinyAppEnv();
        tinyAppEnv.setAppId(appId);
        tinyAppEnv.setAppSessionId(sessionId);
        tinyAppEnv.setPagePath(path);
        // The page id is turned into a string by concatenation.
        tinyAppEnv.setPageId(getOuterPage().getPageId() + "");
        return tinyAppEnv;
    }

    private TinyCanvasFeature createFeature() {
        return new TinyCanvasFeature();
    }

    private Map<String, Object> createCanvasPayload() {
        Map<String, Object> payload = new HashMap<>();
        payload.put(PAGE_REF_KEY, getOuterPage());
        return payload;
    }

    /**
     * Only b() does any work: it builds a CanvasMonitorTrace from appEnv and attaches it to the
     * widget's GCanvas object; every other callback here is empty.
     */
    TinyCanvasListener listener = new TinyCanvasListener() {
        public void a() {

        }

        public void b() {
            CanvasMonitorTrace canvasMonitorTrace = new CanvasMonitorTrace(appEnv);
            canvas.getTinyCanvasWidget().getGCanvasObject().setCanvasDataTrace(canvasMonitorTrace);
        }

        public void c() {

        }

        public void d() {

        }

        public void a(String path, boolean hasCache) {

        }

        public void b(String path, boolean hasCache) {

        }

        public void e() {

        }

        public void f() {

        }

        public void g() {

        }

        public void h() {

        }

        public void a(View canvasView, String errorDetail, JSONObject errorInfo) {

        }
    };

    private void commitLaunchApm() {
        try {
            // A null mOuterPage reports an empty page URI; an exception, for example when getData
            // returns no AppModel, is logged and leaves apmReported false.
            if (!apmReported && mOuterApp != null) {
                AppInfoModel appInfoModel = mOuterApp.getData(AppModel.class).getAppInfoModel();
                if (appInfoModel != null) {
                    String pageUri = mOuterPage != null ? mOuterPage.getPageURI() : "";
                    LaunchMonitorUtils.commitApmCanvas("gcanvas", pageType, appInfoModel, pageUri);
                    apmReported = true;
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e.getMessage());
        }
    }
}
