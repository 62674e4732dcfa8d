package com.alibaba.ariver.kernel.api.extension.bridge;

// Stand-in for the mini-app kernel's BridgeDSL: an alias action name that reaches a bridge method under another name.
public class BridgeDSL {
    public final String name;
    public final String method;
    public final String scope;
    public final String type;

    public BridgeDSL(String name, String method, String scope, String type) {
        this.name = name;
        this.method = method;
        this.scope = scope;
        this.type = type;
    }
}
