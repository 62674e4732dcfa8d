/*
 * Abstract Android View that a concrete player extends to receive commands from
 * VideoBaseEmbedView. The embed view gives it configuration through setConfig, starts it with play
 * when render data arrives, and routes message actions to the control methods. Each control method
 * takes a BridgeCallback, through which the implementation answers the page.
 */
package com.alibaba.ariver.jsapi.multimedia.video;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public abstract class VideoBaseView extends View {

    public VideoBaseView(Context context) {
        super(context);
    }

    public VideoBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Available only from API 21, matching the four-argument View constructor it forwards to.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Receives the raw params map on every getView call, so it must handle being applied again to
     * a view that is already live.
     */
    public abstract void setConfig(Map<String, String> params);

    public abstract void play(JSONObject data, BridgeCallback callback);

    public abstract void resume(JSONObject data, BridgeCallback callback);

    public abstract void pause(BridgeCallback callback);

    public abstract void resumeWithCallback(BridgeCallback callback);

    public abstract void stop(BridgeCallback callback);

    public abstract void hideDanmu(BridgeCallback callback);

    public abstract void setPlaybackRate(JSONObject data, BridgeCallback callback);

    public abstract void sendDanmu(JSONObject data, BridgeCallback callback);

    public abstract void mute(JSONObject data, BridgeCallback callback);

    public abstract void seek(JSONObject data, BridgeCallback callback);

    public abstract void unmute(BridgeCallback callback);

    public abstract void getCurrentTime(BridgeCallback callback);

    public abstract void requestFullScreen(JSONObject data, BridgeCallback callback);

    public abstract void exitFullScreen(BridgeCallback callback);

    /**
     * Catch-all for actions that VideoBaseEmbedView has no case for, including resume; actionType
     * is the raw action string.
     */
    public abstract void handleAction(String actionType, JSONObject data, BridgeCallback callback);
}
