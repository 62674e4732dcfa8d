package com.alibaba.ariver.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.ExitCallback;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's BaseRenderImpl: a render of one page node that registers itself
// with its engine's router, keeps the url it loads and hands back presses to its back perform.
public abstract class BaseRenderImpl implements Render {
    private final RVEngine mEngine;
    private final Activity mActivity;
    private final DataNode mNode;
    private final CreateParams mCreateParams;
    private CommonBackPerform mBackPerform;
    private String mCurrentUri;
    private boolean mDestroyed;

    public BaseRenderImpl(RVEngine engine, Activity activity, DataNode node, CreateParams createParams) {
        mEngine = engine;
        mActivity = activity;
        mNode = node;
        mCreateParams = createParams;
    }

    @Override
    public RVEngine getEngine() {
        return mEngine;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public Node getPage() {
        return mNode;
    }

    public CreateParams getCreateParams() {
        return mCreateParams;
    }

    @Override
    public Bundle getStartParams() {
        return mCreateParams != null ? mCreateParams.startParams : null;
    }

    @Override
    public String getAppId() {
        return mEngine != null ? mEngine.getAppId() : null;
    }

    @Override
    public String getRenderId() {
        return String.valueOf(getPageId());
    }

    @Override
    public int getPageId() {
        return System.identityHashCode(this);
    }

    @Override
    public void init() {
    }

    @Override
    public void load(LoadParams params) {
        mCurrentUri = params != null ? params.url : null;
        if (mEngine != null && mEngine.getEngineRouter() != null) {
            mEngine.getEngineRouter().registerRender(getRenderId(), this);
        }
    }

    @Override
    public String getCurrentUri() {
        return mCurrentUri;
    }

    @Override
    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    @Override
    public int getScrollY() {
        View view = getView();
        return view != null ? view.getScrollY() : 0;
    }

    public void setBackPerform(CommonBackPerform backPerform) {
        mBackPerform = backPerform;
    }

    public CommonBackPerform getBackPerform() {
        return mBackPerform;
    }

    @Override
    public void goBack(GoBackCallback callback) {
        if (mBackPerform != null) {
            mBackPerform.goBack(callback);
        } else if (callback != null) {
            callback.afterProcess(false);
        }
    }

    public void runExit(ExitCallback callback) {
        if (callback != null) {
            callback.afterExit();
        }
    }

    @Override
    public void showErrorView(View errorView) {
    }

    @Override
    public void evaluateJavascript(String js) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public final void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mEngine != null && mEngine.getEngineRouter() != null) {
            mEngine.getEngineRouter().unRegisterRender(getRenderId());
        }
        onDestroy();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    protected void onDestroy() {
    }
}
