package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.engine.api.bridge.model.RenderCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

// Stand-in for the mini-app kernel's EngineUtils: sends events to a page through its render bridge, each with its own event id.
public class EngineUtils {
    private static final String EVENT_ID_PREFIX = "native_";
    private static final AtomicLong sNextEventId = new AtomicLong();

    public static void sendToRender(Render render, String action, JSONObject param, SendToRenderCallback callback) {
        sendToRender(render, null, action, param, callback);
    }

    public static void sendToRender(Render render, Worker worker, String action, JSONObject param,
                                    SendToRenderCallback callback) {
        if (render == null || render.getRenderBridge() == null) {
            return;
        }
        render.getRenderBridge().sendToRender(RenderCallContext.newBuilder(render)
                .action(action).eventId(EVENT_ID_PREFIX + sNextEventId.incrementAndGet()).param(param).type("call").build(), callback);
    }

    /** Whether id is that of an event sent to a page here: a message under it is the page's answer. */
    public static boolean isEventId(String id) {
        return id != null && id.startsWith(EVENT_ID_PREFIX);
    }

    public static Worker getWorker(RVEngine engine) {
        return engine != null && engine.getEngineRouter() != null ? engine.getEngineRouter().getWorkerById(null) : null;
    }

    public static String getWorkerId(Render render) {
        Worker worker = render != null ? getWorker(render.getEngine()) : null;
        return worker != null ? worker.getWorkerId() : null;
    }

    public static String getUserAgentSuffix() {
        return "AliApp(AP/10.1.0) Nebula AlipayClient/10.1.0 Ariver/1.0.0";
    }
}
