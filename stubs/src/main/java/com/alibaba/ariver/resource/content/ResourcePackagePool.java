package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's ResourcePackagePool: the packages attached at run time (e.g. plugins), by app id.
public class ResourcePackagePool {
    private static final ResourcePackagePool INSTANCE = new ResourcePackagePool();
    private final Map<String, ResourcePackage> packages = new ConcurrentHashMap<>();

    public static ResourcePackagePool getInstance() {
        return INSTANCE;
    }

    public ResourcePackage getPackage(String appId) {
        return appId == null ? null : packages.get(appId);
    }

    /** The pooled package of appId, made and read on first use, added to the context's packages. */
    public ResourcePackage attach(String appId, ResourceContext resourceContext) {
        if (appId == null) {
            return null;
        }
        ResourcePackage resourcePackage = packages.get(appId);
        if (resourcePackage == null) {
            NormalResourcePackage created = new NormalResourcePackage(appId, resourceContext);
            created.setup(false);
            resourcePackage = created;
            packages.put(appId, resourcePackage);
        }
        if (resourceContext != null) {
            resourceContext.attachResourcePackage(appId);
        }
        return resourcePackage;
    }

    public void attach(ResourcePackage resourcePackage) {
        if (resourcePackage instanceof BaseResourcePackage && ((BaseResourcePackage) resourcePackage).appId() != null) {
            packages.put(((BaseResourcePackage) resourcePackage).appId(), resourcePackage);
        }
    }
}
