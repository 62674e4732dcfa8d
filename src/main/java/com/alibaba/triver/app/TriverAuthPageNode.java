/*
 * PageNode subclass whose constructors and init only delegate to PageNode. Its own behavior is
 * limited to the page id it reports.
 */
package com.alibaba.triver.app;

import android.os.Bundle;
import android.os.Parcel;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EmbedType;

/**
 * Page node for the auth page, always created with a fixed page id.
 */
public class TriverAuthPageNode extends PageNode {
    public TriverAuthPageNode(App app, String url, Bundle params, Bundle extras) {
        super(app, url, params, extras);
    }

    @Override
    public void init(String url, Bundle params, Bundle extras) {
        super.init(url, params, extras);
    }

    /**
     * Every instance reports this same id, whatever the app or url it was built with.
     */
    @Override
    public int generatePageId() {
        return 10000000;
    }

    public TriverAuthPageNode(App app, String url, Bundle params, Bundle extras, boolean createWebView) {
        super(app, url, params, extras, createWebView);
    }

    public TriverAuthPageNode(App app, String url, Bundle params, Bundle extras, EmbedType embedType) {
        super(app, url, params, extras, embedType);
    }

    /**
     * Rebuilds the node through PageNode's Parcel constructor.
     */
    public TriverAuthPageNode(Parcel in) {
        super(in);
    }
}
