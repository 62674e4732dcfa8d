package com.alibaba.ariver.resource.runtime;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;

// Stand-in for the mini-app kernel's resource load extension: registered for an app at its start, it answers a url
// from the app's resource context (ResourceProviderPoint, then the app's packages).
public class ResourceLoadExtension implements ResourceLoadPoint {
    private final App app;

    public ResourceLoadExtension(App app) {
        this.app = app;
    }

    @Override
    public Resource load(ResourceLoadContext context) {
        ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        if (context == null || context.originUrl == null || resourceContext == null) {
            return null;
        }
        return resourceContext.getContentProvider().getRawResource(
                ResourceQuery.asUrl(context.originUrl).setCanUseFallback(context.canUseFallback));
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}
