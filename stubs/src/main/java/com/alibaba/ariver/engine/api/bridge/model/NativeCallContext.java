package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's NativeCallContext: one JSAPI call (action name, JSON params, calling
// node and render, call id) on its way to a bridge extension.
public class NativeCallContext {
    private String name;
    private JSONObject params;
    private Node node;
    private String id;
    private Render render;
    private String pluginId;

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public Node getNode() {
        return node;
    }

    public String getId() {
        return id;
    }

    public Render getRender() {
        return render;
    }

    public String getPluginId() {
        return pluginId;
    }

    @Override
    public String toString() {
        return "NativeCallContext{" + name + ", id=" + id + ", params=" + params + "}";
    }

    public static class Builder {
        private final NativeCallContext context = new NativeCallContext();

        public Builder name(String name) {
            context.name = name;
            return this;
        }

        public Builder params(JSONObject params) {
            context.params = params;
            return this;
        }

        public Builder node(Node node) {
            context.node = node;
            return this;
        }

        public Builder id(String id) {
            context.id = id;
            return this;
        }

        public Builder render(Render render) {
            context.render = render;
            return this;
        }

        public Builder pluginId(String pluginId) {
            context.pluginId = pluginId;
            return this;
        }

        public NativeCallContext build() {
            return context;
        }
    }
}
