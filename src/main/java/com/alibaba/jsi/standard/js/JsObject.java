/*
 * Creates a new empty engine object, or wraps a reference the engine already holds.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// js中的普通对象 {}
public class JsObject extends JsObjectBase {
    public JsObject(JsContext ctx) {
        super(ctx, Bridge.createNative(ctx, 9));
    }

    JsObject(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }
}
