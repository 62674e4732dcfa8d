/*
 * Connects the embedded-view lifecycle and page messages to one VideoBaseView that a subclass
 * creates and releases. getView creates the view on its first call and passes the latest params
 * into it on every call. Render data starts playback through play. Named message actions are
 * switched onto the matching control method, and any unrecognised action goes to handleAction.
 * Every later entry point first checks that the view exists and, where a callback is given,
 * answers the bridge with error code -1, so getView must run before messages or render data have
 * any effect.
 */
package com.alibaba.ariver.jsapi.multimedia.video;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public abstract class VideoBaseEmbedView implements IEmbedView {
    private static final String TAG = "VideoBaseEmbedView";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_SEEK = "seek";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_MUTE = "mute";
    public static final String ACTION_SEND_DANMU = "sendDanmu";
    public static final String ACTION_PLAYBACK_RATE = "playbackRate";
    public static final String ACTION_REQUEST_FULL_SCREEN = "requestFullScreen";
    public static final String ACTION_EXIT_FULL_SCREEN = "exitFullScreen";

    /**
     * Set only by getView from createBaseView and shared by every handler; it stays null until a
     * creation succeeds.
     */
    protected VideoBaseView baseView;

    /**
     * Called from getView while baseView is null, with the same params map; returning null makes
     * getView return null and try again on its next call.
     */
    public abstract VideoBaseView createBaseView(Map<String, String> params);

    /**
     * Called from onDestroy with the current view, if one exists.
     */
    public abstract void releaseBaseView(VideoBaseView baseView);

    @Override
    public String getType() {
        return "video";
    }

    @Override
    public void onCreate(Map<String, String> params) {
        RVLogger.d(TAG, "onCreate, params=" + params);
    }

    @Override
    public View getView(int width, int height, String id, String visibility, Map<String, String> params) {
        RVLogger.d(TAG, "getView, width=" + width + ", height=" + height + ", viewId=" + id + ", type=" + visibility + ", params=" + params);
        if (baseView == null) {
            baseView = createBaseView(params);
        }
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return null;
        }
        baseView.setConfig(params);
        return baseView;
    }

    @Override
    public void sendEvent(String event, JSONObject params, @Nullable IEmbedCallback callback) {
        RVLogger.d(TAG, "sendEvent, eventName=" + event + ", data=" + params);
    }

    @Override
    public void onReceivedMessage(String action, JSONObject params, BridgeCallback callback) {
        RVLogger.d(TAG, "onReceivedMessage, actionType=" + action + ", data=" + params);
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            if (callback != null) {
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "baseview not initialized"));
            }
            return;
        }

        if (TextUtils.isEmpty(action)) {
            RVLogger.e(TAG, "Error: actionType invalid");
            if (callback != null) {
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "action invalid"));
            }
            return;
        }

        // The action play goes to resume, while play itself is driven by render data. The action
        // resume has no case of its own, so it falls through to handleAction together with any
        // other unknown name.
        switch (action) {
            case ACTION_PLAY:
                baseView.resume(params, callback);
                break;
            case ACTION_PAUSE:
                baseView.pause(callback);
                break;
            case ACTION_MUTE:
                baseView.mute(params, callback);
                break;
            case ACTION_SEEK:
                baseView.seek(params, callback);
                break;
            case ACTION_STOP:
                baseView.stop(callback);
                break;
            case ACTION_SEND_DANMU:
                baseView.sendDanmu(params, callback);
                break;
            case ACTION_PLAYBACK_RATE:
                baseView.setPlaybackRate(params, callback);
                break;
            case ACTION_REQUEST_FULL_SCREEN:
                baseView.requestFullScreen(params, callback);
                break;
            case ACTION_EXIT_FULL_SCREEN:
                baseView.exitFullScreen(callback);
                break;
            default:
                baseView.handleAction(action, params, callback);
                break;
        }
    }

    @Override
    public void onReceivedRender(JSONObject params, BridgeCallback callback) {
        RVLogger.d(TAG, "onReceivedRender, data=" + params);
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            if (callback != null) {
                callback.sendBridgeResponse(new BridgeResponse.Error(-1, "baseview not initialized"));
            }
            return;
        }
        baseView.play(params, callback);
    }

    @Override
    public void onWebViewResume() {
        RVLogger.d(TAG, "onWebViewResume");
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
        
    }

    @Override
    public void onWebViewPause() {
        RVLogger.d(TAG, "onWebViewPause");
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
        
    }

    @Override
    public void onAttachedToWebView() {
        RVLogger.d(TAG, "onAttachedToWebView");
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
        
    }

    @Override
    public void onDetachedToWebView() {
        RVLogger.d(TAG, "onDetachedToWebView");
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
        
    }

    @Override
    public void onDestroy() {
        RVLogger.d(TAG, "onDestroy");
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
        releaseBaseView(baseView);
    }

    @Override
    public void onParamChanged(String[] keys, String[] values) {
        RVLogger.d(TAG, "onParamChanged, names=" + keys + ", values=" + values);
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
        
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        RVLogger.d(TAG, "onRequestPermissionResult, resultCode="+requestCode+", permissions="+permissions+", grantResult="+grantResults);
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }

    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {
        RVLogger.d(TAG, "onEmbedViewVisibilityChanged, reason="+visibility);
        if (baseView == null) {
            RVLogger.e(TAG, "Error: BaseView not initialized");
            return;
        }
    }

    @Override
    public Bitmap getSnapshot() {
        //暂不实现
        return null;
    }
}
