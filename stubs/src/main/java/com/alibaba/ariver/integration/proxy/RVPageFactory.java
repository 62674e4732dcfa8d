package com.alibaba.ariver.integration.proxy;

import android.os.Bundle;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's page factory proxy: makes the page node of a url of an app.
@DefaultImpl("com.alibaba.ariver.integration.proxy.impl.DefaultPageFactoryImpl")
public interface RVPageFactory extends Proxiable {
    PageNode createPage(App app, String url, Bundle startParams, Bundle arguments);
}
