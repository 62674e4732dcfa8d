/*
 * Bridges a camera view into an embedding web page. A subclass supplies the CameraBaseView through
 * createView. getView builds that view once and re-applies the params on each call, and
 * onReceivedMessage and onReceivedRender forward page requests to it. The single view field is the
 * shared state, and each callback checks it first, so a message or render that arrives before a
 * successful getView gets an error response with code -1 instead of reaching the view. onDestroy
 * hands the view back to the subclass through destroyView, and the other lifecycle hooks only log.
 */
package com.alibaba.ariver.jsapi.multimedia.camera;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public abstract class CameraBaseEmbedView implements IEmbedView {
    private static final String TAG = "CameraBaseEmbedView";

    public static final String ACTION_TAKE_PHOTO = "takePhoto";

    public static final String ACTION_START_RECORD = "startRecord";

    public static final String ACTION_STOP_RECORD = "stopRecord";

    /**
     * Action names are compared with equalsIgnoreCase, so "TAKEPHOTO" or "StopRecord" select the
     * same branch as the lower-camel forms.
     */
    private static final String ACTION_HAS_HEAD_SET = "hasHeadSet";

    /**
     * Stays null until a getView call whose createView returns a view; nothing in this class
     * resets it, so later getView calls reuse the same instance.
     */
    protected CameraBaseView view;

    /**
     * May return null; getView then logs and returns null, and because the field is still null the
     * next getView calls createView again.
     */
    public abstract CameraBaseView createView(Map<String, String> param);

    /**
     * Called only from onDestroy, and only when a view exists.
     */
    public abstract void destroyView(CameraBaseView view);

    @Override
    public String getType() {
        return "camera";
    }

    @Override
    public void onCreate(Map<String, String> params) {
        RVLogger.d(TAG, "onCreate, params=" + params);
    }

    @Override
    public View getView(int width, int height, String embedId, String embedType, Map<String, String> params) {
        RVLogger.d(TAG, "getView, width=" + width + ", height=" + height + ", viewId=" + embedId + ", type=" + embedType + ", params=" + params);

        if (view == null) {
            this.view = createView(params);
        }

        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return null;
        }

        // Runs on every getView call, including when an existing view is reused, so the latest
        // params reach that view.
        view.setConfig(params);

        return view;
    }

    @Override
    public void sendEvent(String action, JSONObject event, @Nullable IEmbedCallback callback) {
        RVLogger.d(TAG, "sendEvent, eventName=" + action + ", data=" + event);
    }

    @Override
    public void onReceivedMessage(String action, JSONObject data, BridgeCallback callback) {
        RVLogger.d(TAG, "onReceivedMessage, actionType=" + action + ", data=" + data);

        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            if (callback != null) {
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "baseview not initialized"));
            }
            return;
        }

        // Routing example: the action "startRecord" calls view.startRecord(data, callback). Any
        // name not matched here, such as "pauseRecord", goes to dispatchAction with the action,
        // data and callback unchanged.
        if (ACTION_TAKE_PHOTO.equalsIgnoreCase(action)) {
            view.takePhoto(data,callback);
        } else if (ACTION_START_RECORD.equalsIgnoreCase(action)) {
            view.startRecord(data,callback);
        } else if (ACTION_STOP_RECORD.equalsIgnoreCase(action)) {
            // stopRecord and hasHeadSet take only the callback; the data object is not passed to
            // them.
            view.stopRecord(callback);
        } else if (ACTION_HAS_HEAD_SET.equalsIgnoreCase(action)){
            view.hasHeadSet(callback);
        } else {
            view.dispatchAction(action,data, callback);
        }
    }

    @Override
    public void onReceivedRender(JSONObject data, BridgeCallback callback) {
        RVLogger.d(TAG, "onReceivedRender, data=" + data);

        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView");
            if (callback != null) {
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "baseview not initialized"));
            }
            return;
        }

        view.render(data, callback);
    }

    /**
     * This hook and the pause, attach, detach, param-change, permission and visibility hooks below
     * only log and report a missing view; none of them calls the view.
     */
    @Override
    public void onWebViewResume() {
        RVLogger.d(TAG, "onWebViewResume");
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }

    }

    @Override
    public void onWebViewPause() {
        RVLogger.d(TAG, "onWebViewPause");
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public void onAttachedToWebView() {
        RVLogger.d(TAG, "onAttachedToWebView");
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public void onDetachedToWebView() {
        RVLogger.d(TAG, "onDetachedToWebView");
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public void onDestroy() {
        RVLogger.d(TAG, "onDestroy");
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }

        this.destroyView(view);
    }

    @Override
    public void onParamChanged(String[] names, String[] values) {
        RVLogger.d(TAG, "onParamChanged, names=" + names + ", values=" + values);
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResult) {
        RVLogger.d(TAG, "onRequestPermissionResult, resultCode=" + requestCode + ", permissions=" + permissions + ", grantResult=" + grantResult);
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {
        RVLogger.d(TAG, "onEmbedViewVisibilityChanged, reason=" + visibility);
        if (view == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }
}
