package com.alibaba.ariver.integration.embedview;

import android.graphics.Bitmap;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

// Stand-in for the mini-app kernel's BaseEmbedView: an embed view that knows its id and its page and app,
// and sends its events to the page.
public abstract class BaseEmbedView implements IEmbedView {
    protected String mViewId;
    protected Page mOuterPage;
    protected App mOuterApp;

    public void attach(String viewId, Page outerPage) {
        mViewId = viewId;
        mOuterPage = outerPage;
        mOuterApp = outerPage != null ? outerPage.getApp() : null;
    }

    public Page getOuterPage() {
        return mOuterPage;
    }

    public String getViewId() {
        return mViewId;
    }

    @Override
    public void onCreate(Map<String, String> params) {
    }

    @Override
    public void sendEvent(String action, JSONObject data, final IEmbedCallback callback) {
        if (mOuterPage == null) {
            throw new IllegalStateException("You should call super.onCreate first!!!");
        }
        EngineUtils.sendToRender(mOuterPage.getRender(), action, data, callback == null ? null : new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject response) {
                callback.onResponse(response);
            }
        });
    }

    @Override
    public void onReceivedMessage(String action, JSONObject data, BridgeCallback callback) {
    }

    @Override
    public void onReceivedRender(JSONObject data, BridgeCallback callback) {
    }

    @Override
    public void onWebViewResume() {
    }

    @Override
    public void onWebViewPause() {
    }

    @Override
    public void onAttachedToWebView() {
    }

    @Override
    public void onDetachedToWebView() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onParamChanged(String[] names, String[] values) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }
}
