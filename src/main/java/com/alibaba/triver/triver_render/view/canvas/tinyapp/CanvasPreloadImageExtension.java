/*
 * Bridge action that preloads canvas images for a page and answers with each image's id, size and
 * URL. When the app's start parameters contain enableSkia, the request goes by reflection to a
 * Flutter canvas extension. Otherwise a PreloadImageWidget, built on first use and reused
 * afterwards, loads the URLs under the default canvas session, and the batch result is turned into
 * JSON for the callback.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.TinyImageBatchLoadParams;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoader;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoaderParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;
import com.alibaba.mobile.tinycanvas.widget.PreloadImageWidget;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CanvasPreloadImageExtension implements BridgeExtension {

    private PreloadImageWidget preloadWidget;
    private String sessionId = "DefaultCanvasSession";

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void preloadCanvasImage(@BindingNode(App.class) App app,
                                   @BindingNode(Page.class) Page page,
                                   @BindingParam("urls") Object urls,
                                   @BindingCallback BridgeCallback callback) {
        // A missing urls value, or one that is not a JSON array, is answered with INVALID_PARAM.
        if (urls == null) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        if (urls instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) urls;
            if (app != null && app.getStartParams() != null) {
                // Only the presence of the enableSkia key is checked, not its value, and after the
                // reflective path the method returns without using the tiny-canvas loader.
                if (app.getStartParams().containsKey("enableSkia")) {
                    try {
                        preloadViaFlutter(app, page, jsonArray, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            preloadWithTinyCanvas(app, page, jsonArray, callback);
        } else {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        }
    }

    private void preloadViaFlutter(App app, Page page, JSONArray urls, BridgeCallback callback) {
        try {
            // The target needs an accessible no-argument constructor and a preloadCanvasImage(App,
            // Page, Object, BridgeCallback) method; any reflection exception is swallowed here.
            Class<?> forName = Class.forName("com.alibaba.triver.flutter.canvas.FCanvasPreloadImageExtension");
            Object instance = forName.newInstance();
            Method method = forName.getDeclaredMethod("preloadCanvasImage", App.class, Page.class, Object.class, BridgeCallback.class);
            method.invoke(instance, app, page, urls, callback);
        } catch (Exception e) {

        }
    }

    private void preloadWithTinyCanvas(App app, Page page, JSONArray jsonArray, final BridgeCallback callback) {
        // The widget is ensured before the empty check, so even an empty array creates it; app
        // must be non-null on the first call because its app id is read.
        ensurePreloadWidget(app);
        if (jsonArray.size()<=0) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        List<String> pathList = new ArrayList<>();
        // Null and empty entries are dropped, so ["a", "", null] loads only "a"; an array with no
        // usable entries still reaches the loader with an empty list.
        for (int i=0;i<jsonArray.size();i++) {
            String url = jsonArray.getString(i);
            if (!TextUtils.isEmpty(url)) {
                pathList.add(url);
            }
        }
        TinyImageBatchLoadParams loadParams = new TinyImageBatchLoadParams();
        loadParams.paths = pathList;
        loadParams.sessionId = sessionId;
        loadParams.extParams = new HashMap<>();
        loadParams.extParams.put("h5pageReference", page);
        preloadWidget.doPreloadImage(loadParams, new TinyImageLoader.ImageBatchLoadCallback() {
            @Override
            public void a(List<TinyImageLoadResult> results) {
                // A null result list produces no response.
                if (results != null) {
                    sendPreloadResult(results, callback);
                }
            }
        });
    }

    private void sendPreloadResult(List<TinyImageLoadResult> results, BridgeCallback callback) {
        JSONArray array = new JSONArray();
        for (TinyImageLoadResult result : results) {
            JSONObject object = new JSONObject();
            // Each result becomes an object with id, width, height and url, and the whole array is
            // sent under the key data.
            object.put("id",result.id);
            object.put("width",result.width);
            object.put("height",result.height);
            object.put("url",result.path);
            array.add(object);
        }

        JSONObject data = new JSONObject();
        data.put("data", array);
        callback.sendJSONResponse(data);
    }

    private void ensurePreloadWidget(App app) {
        // Built once per extension instance, so the app id seen on the first call stays the trace
        // app id for all later preloads.
        if (preloadWidget == null) {
            TinyImageLoaderParams imageLoaderParams = new TinyImageLoaderParams();
            imageLoaderParams.enableCache = true;
            imageLoaderParams.traceDomId = "PRELOAD";
            imageLoaderParams.threadHandler = null;
            imageLoaderParams.traceAppId = app.getAppId();
            imageLoaderParams.cube = false;
            preloadWidget = new PreloadImageWidget(imageLoaderParams);
        }
    }

    @Override
    public void onInitialized() {
        // Matches the DefaultCanvasSession id that CanvasEventHost uses for its image cache group.
        sessionId = "DefaultCanvasSession";
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}
