package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's RenderCallContext: one message from native to a page (an event
// or the callback of a JSAPI call).
public class RenderCallContext {
    private Render target;
    private String action;
    private String eventId;
    private String type = "call";
    private boolean keep;
    private JSONObject param;

    public static Builder newBuilder(Render target) {
        return new Builder(target);
    }

    public Render getTarget() {
        return target;
    }

    public String getAction() {
        return action;
    }

    public String getEventId() {
        return eventId;
    }

    public String getType() {
        return type;
    }

    public boolean getKeep() {
        return keep;
    }

    public JSONObject getParam() {
        return param;
    }

    public static class Builder {
        private final RenderCallContext context = new RenderCallContext();

        Builder(Render target) {
            context.target = target;
        }

        public Builder action(String action) {
            context.action = action;
            return this;
        }

        public Builder eventId(String eventId) {
            context.eventId = eventId;
            return this;
        }

        public Builder type(String type) {
            context.type = type;
            return this;
        }

        public Builder keep(boolean keep) {
            context.keep = keep;
            return this;
        }

        public Builder param(JSONObject param) {
            context.param = param;
            return this;
        }

        public RenderCallContext build() {
            return context;
        }
    }
}
