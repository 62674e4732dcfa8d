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
}
