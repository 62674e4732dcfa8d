package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// 保存在引擎中的number值，需经由上下文读取
public class JsNativeNumber extends JsHandleBase {
    /**
     * The number is kept in the engine and read back through the bridge on each getValue call.
     */
    public JsNativeNumber(JsContext ctx, double v) {
        super(ctx, Bridge.createNative(ctx, 6, 0L, v, null));
    }

    JsNativeNumber(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    public Double getValue(JsContext ctx) {
        checkNotReleased();
        Object o = Bridge.cmd(ctx, 81, nativeRef);
        // A non-Double answer, null included, reads as NaN rather than null, so callers never
        // unbox null.
        return o instanceof Double ? (Double) o : Double.NaN;
    }
}
