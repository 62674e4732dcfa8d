package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.ariver.resource.api.content.ResourceQuery;

import java.nio.charset.Charset;

// Stand-in for the kernel V8 worker's resource loader: a script url is answered from the app's resources.
public class d {
    private App app;
    private final V8Worker worker;

    public d(App app, V8Worker worker) {
        this.app = app;
        this.worker = worker;
    }

    public void a(App app) {
        this.app = app;
    }

    /** The script at url as text, or null when the app holds no such resource. */
    public String a(String url) {
        ResourceContext context = app != null ? ResourceContextManager.getInstance().get(app.getAppId()) : null;
        Resource resource = context != null && context.getContentProvider() != null
                ? context.getContentProvider().getRawResource(ResourceQuery.asUrl(url)) : null;
        byte[] bytes = resource != null ? resource.getBytes() : null;
        return bytes != null ? new String(bytes, Charset.forName("UTF-8")) : null;
    }
}
