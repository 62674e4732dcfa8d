/*
 * Declares the camera view contract that CameraBaseEmbedView drives. setConfig receives the embed
 * params on each getView, render receives render data, and the capture and recording methods
 * receive the page's JSON params with a callback for the reply. The constructors pass straight to
 * android.view.View, and the one taking defStyleRes targets API 21.
 */
package com.alibaba.ariver.jsapi.multimedia.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public abstract class CameraBaseView extends View {

    public CameraBaseView(Context context) {
        super(context);
    }

    public CameraBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void setConfig(Map<String, String> config);

    public abstract void render(JSONObject params, BridgeCallback bridgeCallback);

    public abstract void takePhoto(JSONObject params, BridgeCallback bridgeCallback);

    public abstract void startRecord(JSONObject params, BridgeCallback bridgeCallback);

    public abstract void stopRecord(BridgeCallback bridgeCallback);

    /**
     * CameraBaseEmbedView routes no action name here, so a "pauseRecord" message reaches
     * dispatchAction instead.
     */
    public abstract void pauseRecord(BridgeCallback bridgeCallback);

    public abstract void hasHeadSet(BridgeCallback bridgeCallback);

    /**
     * Receives every action that CameraBaseEmbedView does not match by name, together with its
     * data and callback.
     */
    public abstract void dispatchAction(String action, JSONObject params, BridgeCallback bridgeCallback);

}
