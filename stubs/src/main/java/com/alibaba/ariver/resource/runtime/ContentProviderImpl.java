package com.alibaba.ariver.resource.runtime;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.extension.ResourceProviderPoint;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.ariver.resource.content.ResourcePackagePool;

// Stand-in for the mini-app kernel's content provider of a resource context: a url is asked of ResourceProviderPoint
// (for the context's app), then looked up in the app's own package (pooled under its app id), then in the packages attached to the context
// (each as it was attached, so an app keeps its own copy of a plugin that another app attaches too), then in
// the global packages (the base library).
public class ContentProviderImpl {
    private final ResourceContext context;

    public ContentProviderImpl(ResourceContext context) {
        this.context = context;
    }

    public Resource getRawResource(ResourceQuery query) {
        Resource resource = context.getApp() != null
                ? ExtensionPoint.as(ResourceProviderPoint.class).node(context.getApp()).create().getResource(query) : null;
        if (resource == null) {
            resource = get(ResourcePackagePool.getInstance().getPackage(context.getAppId()), query);
        }
        for (String appId : context.getAttachedPackages()) {
            if (resource == null) {
                resource = get(context.getAttachedPackage(appId), query);
            }
        }
        return resource != null ? resource : GlobalPackagePool.getInstance().get(query);
    }

    private static Resource get(ResourcePackage resourcePackage, ResourceQuery query) {
        return resourcePackage != null ? resourcePackage.get(query) : null;
    }
}
