/*
 * Wraps a native name value built from a JsString, and reads its text back through a Bridge
 * command.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

/**
 * 由字符串创建的名称值
 */
public class JsName extends JsObjectBase {
    public JsName(JsContext ctx, JsString jsString) {
        super(ctx, Bridge.createNative(ctx, 17, new Object[]{jsString}));
    }

    JsName(JsContext ctx, long nRef) {
        super(ctx, nRef);
    }

    @Override
    public boolean isNameValue() {
        return true;
    }

    // 获取名称的字符串表示
    public String getName(JsContext ctx) {
        checkNotReleased();
        Object o;
        // The reply must be a JsString, whose plain Java value is returned; any other reply gives
        // null.
        if ((o = Bridge.cmd(ctx, 302, nativeRef)) != null && o instanceof JsString) {
            return ((JsString) o).getValue();
        }
        return null;
    }
}
