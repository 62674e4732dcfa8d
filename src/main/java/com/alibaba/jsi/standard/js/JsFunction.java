/*
 * Wraps a JavaScript function on the native side, built from a JsNativeString source and driven
 * through numbered Bridge.cmd calls after checkNotReleased; replies of an unexpected type come
 * back as null.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// js中的function数据结构
public class JsFunction extends JsObjectBase {
    public JsFunction(JsContext ctx, JsNativeString jsNativeString) {
        super(ctx, Bridge.createNative(ctx, 18, new Object[]{jsNativeString}));
    }

    JsFunction(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    @Override
    public boolean isFunctionValue() {
        return true;
    }

    // 返回当前function对应的字符串表达
    public JsNativeString getCallable(JsContext ctx) {
        checkNotReleased();
        Object o;
        if ((o = Bridge.cmd(ctx, 303, nativeRef)) != null && o instanceof JsNativeString) {
            return (JsNativeString) o;
        }
        return null;
    }

    // 以thiz为this、args为参数调用函数，返回值由调用方释放
    public JsValue call(JsContext ctx, JsValue thiz, JsValue[] args) {
        checkNotReleased();
        Object o;
        // thiz and the whole args array travel together as one two-element payload; a null or
        // non-JsValue reply yields null, so callers must check the result before using or
        // releasing it.
        if ((o = Bridge.cmd(ctx, 304, nativeRef, new Object[]{thiz, args})) != null && o instanceof JsValue) {
            return (JsValue) o;
        }
        return null;
    }
}
