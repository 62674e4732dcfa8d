package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.ResourceContext;

// Stand-in for the mini-app kernel's MainResourcePackage: the package of the app the context is about.
public class MainResourcePackage extends NormalResourcePackage {
    public MainResourcePackage(ResourceContext resourceContext) {
        super(resourceContext != null ? resourceContext.getAppId() : null, resourceContext);
    }
}
