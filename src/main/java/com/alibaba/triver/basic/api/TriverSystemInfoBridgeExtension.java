/*
 * Overrides getSystemInfo to prefer a cached result from JSApiCachePoint. The cache is used only
 * when it is non-empty and TROrangeController.useNewSystemInfo() is on; otherwise the call defers
 * to the parent implementation through a wrapping callback. For shop apps, as decided by
 * TRiverUrlUtils.isShop, both paths pass the result through processShopWindowHeight. That method
 * sets ignoreContainerPV and replaces the screen and window sizes with measurements from the
 * render view and the activity's real display metrics. getViewHeight supplies the render view's
 * height, or 0 when it cannot be measured.
 */
package com.alibaba.triver.basic.api;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.commonability.device.jsapi.system.SystemInfoBridgeExtension;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.JSApiCachePoint;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

public class TriverSystemInfoBridgeExtension extends SystemInfoBridgeExtension {

    private static final String LOG_TAG = "TriverSystemInfoBridgeExtension";

    @Override
    @ThreadType(ExecutorType.URGENT)
    @ActionFilter
    public void getSystemInfo(@BindingApiContext ApiContext apiContext, @BindingNode(App.class) App app, @BindingCallback BridgeCallback callback, @BindingParam(value = "needCache", booleanDefault = true) boolean needCache) {
        RVLogger.e(LOG_TAG, "call getSystemInfo");
        JSONObject cachedResult = null;
        // The cache point is created per call for this app's node and may be null, in which case
        // the parent path is used.
        JSApiCachePoint jsApiCachePoint = (JSApiCachePoint)ExtensionPoint.as(JSApiCachePoint.class).node(app).create();
        if (jsApiCachePoint != null) {
            cachedResult = jsApiCachePoint.getJsapiCacheData(app.getAppId(), "getSystemInfo", app);
            // Cached data is adjusted in place for shop apps before the switch is checked, so it
            // is already shaped for sending if the switch allows it.
            if (cachedResult != null && cachedResult.size() > 0 && TRiverUrlUtils.isShop(app)) {
                processShopWindowHeight(apiContext, cachedResult);
            }
        }

        // All three conditions must hold; an empty cache, a missing cache or a disabled switch
        // falls back to the parent implementation.
        if (cachedResult != null && cachedResult.size() > 0 && TROrangeController.useNewSystemInfo()) {
            callback.sendJSONResponse(cachedResult);
        } else {
            /**
             * system info 可能会被缓存，这里以TROrangeController为总开关。
             */
            super.getSystemInfo(apiContext, app, new BridgeCallback() {
                @Override
                public void sendJSONResponse(JSONObject response, boolean finish) {
                    if (TRiverUrlUtils.isShop(app)) {
                        processShopWindowHeight(apiContext, response);
                    }
                    callback.sendJSONResponse(response, finish);
                }

                @Override
                public void sendJSONResponse(JSONObject response) {
                    if (TRiverUrlUtils.isShop(app)) {
                        processShopWindowHeight(apiContext, response);
                    }
                    callback.sendJSONResponse(response);
                }

                @Override
                public void sendBridgeResponse(BridgeResponse bridgeResponse) {
                    callback.sendBridgeResponse(bridgeResponse);
                }
            }, needCache);
        }
    }

    /**
     * Static and public so that cached and freshly built results get the same shop adjustment. It
     * mutates the given object rather than returning a copy.
     */
    public static void processShopWindowHeight(ApiContext apiContext, JSONObject cachedResult) {
        try {
            if (cachedResult == null) {
                return;
            }
            // The flag is set before the SDK and null checks, so even results that keep their
            // original sizes are marked.
            cachedResult.put("ignoreContainerPV", true);
            // getRealMetrics needs API 17, so older devices keep the sizes they already had.
            if (Build.VERSION.SDK_INT < 17) {
                return;
            }

            if (apiContext == null) {
                return;
            }

            Render render = apiContext.getRender();
            if (render == null) {
                return;
            }
            int renderViewHeight = getViewHeight(render);

            Activity activity = render.getActivity();
            DisplayMetrics realDm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDm);
            // A render view that is not yet laid out reports 0, so the full real display height is
            // used instead.
            if (renderViewHeight <= 0) {
                renderViewHeight = realDm.heightPixels;
            }
            cachedResult.put("screenHeight", renderViewHeight);
            cachedResult.put("screenWidth", realDm.widthPixels);
            cachedResult.put("pixelRatio", realDm.density);
            // windowHeight is in density-independent units while screenHeight stays in pixels. For
            // example, a height of 2000 px at density 2.75 gives 727.27, which rounds to 727.
            cachedResult.put("windowHeight", Math.round(renderViewHeight / realDm.density));
        } catch (Exception e) {
            // The exception is only printed; the result keeps whichever fields were written before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null render, a render without a view, or a view that has not been laid out
     * yet.
     */
    private static int getViewHeight(Render render) {
        int renderViewHeight = 0;

        if (render != null) {
            View renderView = render.getView();
            if (renderView != null) {
                renderViewHeight = renderView.getHeight();
            }
        }
        return renderViewHeight;
    }
}
