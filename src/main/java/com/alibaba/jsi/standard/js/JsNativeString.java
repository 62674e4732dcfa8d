/*
 * Wraps a native-side string created from Java text, reads it back by command, and routes
 * reference handling to the JsValue helpers: toReference makes a registered JsReference, whose
 * resolve and isTargetAlias then reach getRefTarget and isReleasable.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// 来自NativeString
public class JsNativeString extends JsHandleBase {
    public JsNativeString(JsContext ctx, String text, boolean weakRef) {
        // The weakRef flag is sent as the long argument 1 or 0, together with a fixed 0.0 double
        // and the text as the payload.
        super(ctx, Bridge.createNative(ctx, 5,
                (weakRef ? 1L : 0L), 0.0,
                new Object[]{text}));
    }

    JsNativeString(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    @Override
    public boolean isNativeStringValue() {
        return true;
    }

    // 取出字符串内容
    public String getText(JsContext ctx) {
        checkNotReleased();
        Object o;
        if (nativeRef != 0 && (o = Bridge.cmd(ctx, 80, nativeRef)) != null && o instanceof String) {
            return (String) o;
        }
        return null;
    }

    @Override
    public JsReference toReference(JsContext ctx) {
        return wrapInRef(ctx);
    }

    // 返回当前引用的实例
    @Override
    final JsValue unwrap(JsContext ctx){ return getRefTarget(ctx);}

    // 是否可以释放
    @Override
    final boolean isAlias(JsContext ctx) { return isReleasable(ctx); }
}
