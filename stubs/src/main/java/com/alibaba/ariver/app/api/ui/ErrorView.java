package com.alibaba.ariver.app.api.ui;

import com.alibaba.ariver.app.api.Page;

// Stand-in for the mini-app kernel's ErrorView: shows a page's load error.
public interface ErrorView {
    boolean enableShowErrorPage();

    void showErrorView(Page page, String scheme, int errorCode, String errorMsg, String errorMessage);
}
