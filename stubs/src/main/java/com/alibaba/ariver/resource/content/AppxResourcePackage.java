package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.ResourceContext;

// Stand-in for the mini-app kernel's AppxResourcePackage: the package of the base library appx (app id 66666692).
public class AppxResourcePackage extends NormalResourcePackage {
    public AppxResourcePackage(ResourceContext resourceContext) {
        super("66666692", resourceContext);
    }
}
