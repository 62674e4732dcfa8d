package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// 保存在引擎中的boolean值，需经由上下文读取
public class JsNativeBoolean extends JsHandleBase {
    /**
     * The boolean is stored in the engine, so every read goes through the bridge with a context.
     */
    public JsNativeBoolean(JsContext ctx, boolean v) {
        super(ctx, Bridge.createNative(ctx, 7, v ? 1L : 0L, 0.0, null));
    }

    JsNativeBoolean(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    public boolean getValue(JsContext ctx) {
        checkNotReleased();
        // Any answer other than Boolean.TRUE, null included, reads as false.
        return Boolean.TRUE.equals(Bridge.cmd(ctx, 82, nativeRef));
    }
}
