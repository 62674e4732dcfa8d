/*
 * Represents JavaScript undefined or null as a pure Java value told apart by one flag, which
 * drives copy, equality and the string form.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

// JavaScript中Void-undefined/Void-null(undefined/null)数据结构相互转换
public class JsVoid extends JsPrimitiveBase {
    /**
     * True means undefined and false means null; the no-argument constructor keeps undefined.
     */
    private boolean undefined = true;

    public JsVoid() {

    }

    public JsVoid(boolean u) {
        this.undefined = u;
    }

    @Override
    public boolean isVoid() {
        return true;
    }

    public boolean isUndefined() {
        return undefined;
    }

    public boolean isNullValue() {
        return !undefined;
    }

    @Override
    public String toJsStringValue(JsContext ctx) {
        // Gives Void(undefined) or Void(null), not the JavaScript literal text.
        return String.format("Void(%s)", undefined ? "undefined" : "null");
    }

    @Override
    public JsValue copy(JsContext ctx) {
        return new JsVoid(undefined);
    }

    @Override
    public boolean isEqual(JsValue v) {
        if (!v.isVoid()) {
            return false;
        }
        return undefined == ((JsVoid)v).undefined;
    }
}
