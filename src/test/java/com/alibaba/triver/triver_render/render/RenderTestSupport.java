package com.alibaba.triver.triver_render.render;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.integration.RVInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** A page of an app with a render made through TriverWebViewRender and loaded with a url. */
final class RenderTestSupport {
    static final String URL = "https://2021001.hybrid.miniapp.taobao.com/index.html#pages/index/index";

    private RenderTestSupport() {
    }

    static TriverWebViewRender loadedRender() {
        // the proxies (AuthenticationProxy among them) are the ones the manifests register
        RVInitializer.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppNode app = new AppNode("2021001", 1L, new Bundle(), new Bundle());
        PageNode page = new PageNode(app, URL, new Bundle(), new Bundle());
        final DefaultNativeBridge bridge = new DefaultNativeBridge();
        RVEngine engine = (RVEngine) Proxy.newProxyInstance(RVEngine.class.getClassLoader(), new Class<?>[]{RVEngine.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getBridge".equals(method.getName()) ? bridge : null;
                    }
                });
        TriverWebViewRender render = new TriverWebViewRender(engine, activity, page, new CreateParams(), null,
                new Handler(Looper.getMainLooper()));
        page.setRender(render);
        render.init();
        LoadParams params = new LoadParams();
        params.url = URL;
        render.load(params);
        return render;
    }
}
