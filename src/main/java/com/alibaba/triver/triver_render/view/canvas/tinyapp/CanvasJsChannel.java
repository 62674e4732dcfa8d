/*
 * Relays canvas results and events back to the JavaScript side. One a overload answers a bridge
 * callback directly, and the other forwards a named event through the host held in hostRef. Both
 * silently drop the call unless params is a JSONObject.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.BaseJsChannel;

import java.lang.ref.WeakReference;
import java.util.Map;

public class CanvasJsChannel extends BaseJsChannel {

    /**
     * Held weakly so the channel does not keep the host alive; once the host is collected, named
     * events are dropped.
     */
    private WeakReference<CanvasEventHost> hostRef;

    public CanvasJsChannel(WeakReference<CanvasEventHost> hostRef){
        this.hostRef = hostRef;
    }

    @Override
    public void a(Object eventCallback, Map<String, Object> params) {
        if (eventCallback == null || !(eventCallback instanceof BridgeCallback)) {
            return;
        }
        if (params instanceof JSONObject) {
            ((BridgeCallback) eventCallback).sendJSONResponse((JSONObject) params);
        }
    }

    @Override
    public void a(String eventName, Map<String, Object> params) {
        CanvasEventHost eventHost = hostRef.get();
        if(eventHost == null){
            return;
        }
        if(params instanceof JSONObject){
            eventHost.sendEvent(eventName,(JSONObject) params,null);
        }
    }
}
