package com.alibaba.ariver.engine.api.common;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;

// Stand-in for the mini-app kernel's CommonBackPerform: a render's back handling, which knows whether
// the page has finished loading.
public abstract class CommonBackPerform {
    public static final int LOADING = 0;
    public static final int FINISHED = 1;

    private final Render mRender;
    private int mPageStatus = LOADING;

    public CommonBackPerform(Render render) {
        mRender = render;
    }

    public Render getRender() {
        return mRender;
    }

    public void updatePageStatus(int status) {
        mPageStatus = status;
    }

    public int getPageStatus() {
        return mPageStatus;
    }

    public void goBack(GoBackCallback callback) {
        performBack(callback);
    }

    protected abstract void performBack(GoBackCallback callback);
}
