package com.alibaba.ariver.app.api.ui.loading;

// Stand-in for the mini-app kernel's LoadingView: the loading indicator of a page (showLoading/hideLoading JSAPIs).
public interface LoadingView {
    void show(String text, int delayedDisplay, boolean backCantExist);

    void dismiss();

    boolean backPressed();
}
