package com.alibaba.mobile.tinycanvas.view;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.TinyAppEnv;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSession;
import com.alibaba.mobile.tinycanvas.session.TinyCanvasSessionManager;
import com.alibaba.mobile.tinycanvas.widget.TinyCanvasWidget;

import java.util.Map;

// Stand-in for the tiny canvas's embed canvas: an empty view in the page (no renderer draws into it);
// its session (with the payload it was made with) is kept by the app environment's session id.
public class EmbedCanvas {
    private final Context context;
    private final TinyCanvasWidget widget = new TinyCanvasWidget();
    private View view;

    @SuppressWarnings("unchecked")
    public EmbedCanvas(Context context, Map<String, Object> params) {
        this.context = context;
        Object env = params.get("tinyAppEnv");
        Object payload = params.get("canvasSessionPayload");
        if (env instanceof TinyAppEnv && payload instanceof Map) {
            TinyCanvasSessionManager.getInstance().putCanvasSession(((TinyAppEnv) env).getAppSessionId(),
                    new TinyCanvasSession((Map<String, Object>) payload));
        }
    }

    public TinyCanvasWidget getTinyCanvasWidget() {
        return widget;
    }

    public View getView(Map<String, Object> params) {
        if (view == null) {
            view = new View(context);
            if (widget.getListener() != null) {
                widget.getListener().b();
            }
        }
        return view;
    }

    public void onReceivedMessage(String event, JSONObject params, Object callback) {
    }

    public void onReceivedRender(JSONObject params, Object callback) {
    }

    public void onWebViewResume() {
    }

    public void onWebViewPause() {
    }

    public void onWebViewDestory() {
        view = null;
    }
}
