package com.alibaba.ariver.integration.proxy.impl;

import android.os.Bundle;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.integration.proxy.RVPageFactory;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;

// Stand-in for the mini-app kernel's DefaultPageFactoryImpl: a plain PageNode, announced to PageInitPoint.
public class DefaultPageFactoryImpl implements RVPageFactory {
    @Override
    public PageNode createPage(App app, String url, Bundle startParams, Bundle arguments) {
        PageNode page = new PageNode(app, url, startParams, arguments);
        ExtensionPoint.as(PageInitPoint.class).node(page).create().onPageInit(url, page.getStartParams(), page.getSceneParams());
        return page;
    }
}
