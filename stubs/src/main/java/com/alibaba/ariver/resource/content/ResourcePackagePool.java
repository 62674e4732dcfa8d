package com.alibaba.ariver.resource.content;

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

    public void attach(ResourcePackage resourcePackage) {
        if (resourcePackage instanceof BaseResourcePackage && ((BaseResourcePackage) resourcePackage).appId() != null) {
            packages.put(((BaseResourcePackage) resourcePackage).appId(), resourcePackage);
        }
    }
}
