package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the kernel V8 worker's JSAPI handler: a JSAPI call that the worker script makes goes to the
// app engine's native bridge, addressed to its page (the page of the render its "viewId" names, else the active page)
// with that page's render; the hooks a(apiId, context) and a(apiId, context, result) run before and after.
public class g {
    private App app;
    private final V8Worker worker;

    public g(App app, V8Worker worker) {
        this.app = app;
        this.worker = worker;
    }

    public void a(App app) {
        this.app = app;
    }

    protected void a(String name, JSONObject params, final SendToWorkerCallback callback, String workerId, boolean popMenu) {
        RVEngine engine = app != null ? app.getEngineProxy() : null;
        if (engine == null || engine.getBridge() == null) {
            JSONObject error = new JSONObject();
            error.put("error", 1);
            error.put("errorMessage", "no app bound to worker " + workerId);
            callback.onCallBack(error);
            return;
        }
        final long apiId = System.currentTimeMillis();
        Render render = engine.getEngineRouter().getRenderById(params != null ? params.getString("viewId") : null);
        if (render == null && app.getActivePage() != null) {
            render = app.getActivePage().getRender();
        }
        Page page = render != null && render.getPage() instanceof Page ? (Page) render.getPage() : app.getActivePage();
        final NativeCallContext context = new NativeCallContext.Builder().name(name).params(params)
                .node(page != null ? page : app).render(render).id(String.valueOf(apiId)).build();
        a(apiId, context);
        engine.getBridge().sendToNative(context, new SendToNativeCallback() {
            @Override
            public void onCallback(JSONObject response, boolean keep) {
                a(apiId, context, response);
                callback.onCallBack(response);
            }
        });
    }

    protected void a(long apiId, NativeCallContext nativeCallContext) {
    }

    protected void a(long apiId, NativeCallContext nativeCallContext, JSONObject result) {
    }
}
