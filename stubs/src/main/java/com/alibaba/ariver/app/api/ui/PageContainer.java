package com.alibaba.ariver.app.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;

// Stand-in for the mini-app kernel's PageContainer: the view a page's render view is put in.
public interface PageContainer {
    void attachPage(Page page);

    void addRenderView(View view);

    ViewGroup getView();
}
