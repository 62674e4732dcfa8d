package com.alibaba.ariver.resource.runtime;

import com.alibaba.ariver.resource.api.ResourceContext;

import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's ResourceContextManager: the resource context of each app, by app id.
public class ResourceContextManager {
    private static final ResourceContextManager INSTANCE = new ResourceContextManager();
    private final ConcurrentHashMap<String, ResourceContext> contexts = new ConcurrentHashMap<>();

    public static ResourceContextManager getInstance() {
        return INSTANCE;
    }

    /** The context of appId, made on first use; null for a null app id. */
    public ResourceContext get(String appId) {
        if (appId == null) {
            return null;
        }
        ResourceContext context = contexts.get(appId);
        if (context == null) {
            context = new ResourceContext();
            context.setAppId(appId);
            ResourceContext previous = contexts.putIfAbsent(appId, context);
            if (previous != null) {
                context = previous;
            }
        }
        return context;
    }
}
